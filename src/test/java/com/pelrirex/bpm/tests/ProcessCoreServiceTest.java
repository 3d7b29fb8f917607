/*
 * Checks how ProcessCoreService finds process_instance rows by id, both directly and with
 * checkAndWaitForProcess, which waits for a row that is inserted later. Rows are written through
 * the mapper with ids built from a random UUID, so each test instance has its own rows. After
 * every test they are deleted by id, late id and the empty id.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.dao.ProcessInstanceExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessInstanceMapper;
import com.pelrirex.bpm.commons.service.core.ProcessCoreService;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * ProcessCoreService.getProcessInstance and checkAndWaitForProcess on process_instance.
 */
class ProcessCoreServiceTest extends IntegrationTest {

    @Autowired
    private ProcessCoreService processCoreService;

    @Autowired
    private ProcessInstanceMapper processInstanceMapper;

    /**
     * A new UUID for each test instance keeps these rows apart from any others.
     */
    private final String id = "pc-" + UUID.randomUUID();

    private final String lateId = id + "-late";

    @AfterEach
    void deleteRows() {
        ProcessInstanceExample example = new ProcessInstanceExample();
        // The empty id is included because the blank-id test inserts a row with it.
        example.createCriteria().andProcessInstanceIdIn(Arrays.asList(id, lateId, ""));
        processInstanceMapper.deleteByExample(example);
    }

    private void insert(String processInstanceId) {
        ProcessInstance instance = new ProcessInstance();
        instance.setProcessInstanceId(processInstanceId);
        instance.setProcessDefId("def-" + id);
        instance.setFlag(1);
        // insertSelective writes only the fields set above.
        processInstanceMapper.insertSelective(instance);
    }

    @Test
    void findsTheInstanceById() {
        insert(id);

        ProcessInstance found = processCoreService.getProcessInstance(id);
        assertThat(found.getProcessDefId()).isEqualTo("def-" + id);
        // When the row already exists, the waiting lookup returns the same row.
        assertThat(processCoreService.checkAndWaitForProcess(id).getId()).isEqualTo(found.getId());
        assertThat(processCoreService.getProcessInstance(id + "-unknown")).isNull();
    }

    @Test
    void blankIdGivesNullWithoutQuery() {
        // a row whose id is empty would be found if a blank id were queried
        insert("");

        // Blank and null ids give null before any query. Otherwise the row with the empty id
        // inserted above would be returned.
        assertThat(processCoreService.getProcessInstance("")).isNull();
        assertThat(processCoreService.getProcessInstance(" ")).isNull();
        assertThat(processCoreService.getProcessInstance(null)).isNull();
    }

    @Test
    void checkAndWaitFindsARowThatAppearsDuringTheWaitElseNull() throws Exception {
        // The row appears 300 ms later on another thread, so checkAndWaitForProcess must keep
        // waiting at least that long for the next assertion to pass.
        CompletableFuture<Void> late = CompletableFuture.runAsync(() -> {
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            insert(lateId);
        });

        assertThat(processCoreService.checkAndWaitForProcess(lateId)).isNotNull();
        // Waits up to 5 s for the insert to end and reports any failure it had.
        late.get(5, TimeUnit.SECONDS);
        // An id that is never inserted gives null once the wait runs out.
        assertThat(processCoreService.checkAndWaitForProcess(id + "-never")).isNull();
    }
}
