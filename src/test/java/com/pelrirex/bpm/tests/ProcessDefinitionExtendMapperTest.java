/*
 * Checks, against the database, that the extend mapper groups process-definition rows by code and
 * app, counts those groups, filters them by app list and code, orders them by a column string and
 * pages them by offset and size. Before each test six rows go in through the generated mapper, and
 * after it they are deleted by code. Every code and app id carries a random UUID suffix, so no
 * test sees rows it did not insert. The expected numbers all follow from that fixture: c1 has
 * three rows in app1 and two in app2, and c2 has one in app1.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.dao.ProcessDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionWithBLOBs;
import com.pelrirex.bpm.commons.dao.extend.ProcessDefinitionExtendMapper;
import com.pelrirex.bpm.commons.dao.extend.ProcessDefinitionSimple;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * ProcessDefinitionExtendMapper.selectDistinctProcessCode and selectDistinctProcessCodeCount.
 * Rows: code c1 three times in app1 and twice in app2, code c2 once in app1.
 */
class ProcessDefinitionExtendMapperTest extends IntegrationTest {

    @Autowired
    private ProcessDefinitionExtendMapper extendMapper;

    @Autowired
    private ProcessDefinitionMapper processDefinitionMapper;

    /**
     * The random suffix keeps these codes and app ids apart from any other rows in the shared
     * table, so the groups and counts asserted below come only from this fixture.
     */
    private final String unique = UUID.randomUUID().toString();
    private final String app1 = "app1-" + unique;
    private final String app2 = "app2-" + unique;
    private final String c1 = "c1-" + unique;
    private final String c2 = "c2-" + unique;

    @BeforeEach
    void insertRows() {
        // Three groups result: (c1, app1) with 3 rows, (c1, app2) with 2 and (c2, app1) with 1.
        // The activeProcess values asserted later are these row counts.
        insert(c1, app1, 3);
        insert(c1, app2, 2);
        insert(c2, app1, 1);
    }

    private void insert(String code, String appId, int times) {
        for (int i = 0; i < times; i++) {
            ProcessDefinitionWithBLOBs row = new ProcessDefinitionWithBLOBs();
            // The id joins code, app and loop index, so each of the six rows gets a distinct
            // definition id.
            row.setProcessDefId(code + ":" + appId + ":" + i);
            row.setProcessCode(code);
            row.setProcessCodeName("name of " + code);
            row.setAppId(appId);
            processDefinitionMapper.insertSelective(row);
        }
    }

    @AfterEach
    void deleteRows() {
        ProcessDefinitionExample example = new ProcessDefinitionExample();
        // Deleting by code rather than by app catches all six rows, because each one carries c1 or
        // c2.
        example.createCriteria().andProcessCodeIn(Arrays.asList(c1, c2));
        processDefinitionMapper.deleteByExample(example);
    }

    @Test
    void groupsTheRowsOfAnAppByCode() {
        // A null code, a null order column, offset 0 and size 10 leave both of app1's groups
        // unfiltered and in a single page.
        assertThat(extendMapper.selectDistinctProcessCode(Collections.singletonList(app1), null, null, 0, 10))
                .extracting(ProcessDefinitionSimple::getProcessCode, ProcessDefinitionSimple::getProcessCodeName,
                        ProcessDefinitionSimple::getAppId, ProcessDefinitionSimple::getActiveProcess)
                .containsExactlyInAnyOrder(tuple(c1, "name of " + c1, app1, 3), tuple(c2, "name of " + c2, app1, 1));
        // the count counts groups, not rows
        assertThat(extendMapper.selectDistinctProcessCodeCount(Collections.singletonList(app1), null)).isEqualTo(2);
    }

    @Test
    void filtersByAppIdsAndProcessCode() {
        List<String> bothApps = Arrays.asList(app1, app2);
        // Ordering by process_code is accepted even though both remaining groups share the same
        // code.
        assertThat(extendMapper.selectDistinctProcessCode(bothApps, c1, "process_code", 0, 10))
                .extracting(ProcessDefinitionSimple::getAppId, ProcessDefinitionSimple::getActiveProcess)
                .containsExactlyInAnyOrder(tuple(app1, 3), tuple(app2, 2));
        assertThat(extendMapper.selectDistinctProcessCodeCount(bothApps, c1)).isEqualTo(2);
        // Without a code filter, both apps give three groups: c1/app1, c1/app2 and c2/app1.
        assertThat(extendMapper.selectDistinctProcessCodeCount(bothApps, null)).isEqualTo(3);

        // null or empty appIds drop the app filter
        assertThat(extendMapper.selectDistinctProcessCode(null, c1, null, 0, 10)).hasSize(2);
        assertThat(extendMapper.selectDistinctProcessCode(Collections.emptyList(), c1, null, 0, 10)).hasSize(2);
        assertThat(extendMapper.selectDistinctProcessCodeCount(null, c1)).isEqualTo(2);
        // c2 exists only in app1, so the count is 1 once the app filter is dropped.
        assertThat(extendMapper.selectDistinctProcessCodeCount(Collections.emptyList(), c2)).isEqualTo(1);
    }

    @Test
    void ordersByTheGivenColumn() {
        List<String> bothApps = Arrays.asList(app1, app2);
        // The order argument is a column expression: ascending active_process gives 1 (c2/app1), 2
        // (c1/app2) and 3 (c1/app1).
        assertThat(extendMapper.selectDistinctProcessCode(bothApps, null, "active_process", 0, 10))
                .extracting(ProcessDefinitionSimple::getActiveProcess).containsExactly(1, 2, 3);
        // The direction travels inside the same string, and DESC reverses the order to 3, 2, 1.
        assertThat(extendMapper.selectDistinctProcessCode(bothApps, null, "active_process DESC", 0, 10))
                .extracting(ProcessDefinitionSimple::getActiveProcess).containsExactly(3, 2, 1);
    }

    @Test
    void pagesByOffsetAndSize() {
        List<String> bothApps = Arrays.asList(app1, app2);
        // Offset and size count groups, not rows: offset 0 with size 2 yields two of the three
        // groups, and offset 2 yields the one left over.
        List<ProcessDefinitionSimple> first = extendMapper.selectDistinctProcessCode(bothApps, null, null, 0, 2);
        List<ProcessDefinitionSimple> second = extendMapper.selectDistinctProcessCode(bothApps, null, null, 2, 2);
        assertThat(first).hasSize(2);
        assertThat(second).hasSize(1);

        // With no order column the order across pages is not asserted, so the pages are merged,
        // and containsExactlyInAnyOrder then proves that each group appears exactly once, with no
        // overlap and nothing missing.
        List<ProcessDefinitionSimple> all = new ArrayList<>(first);
        all.addAll(second);
        assertThat(all).extracting(ProcessDefinitionSimple::getProcessCode, ProcessDefinitionSimple::getAppId)
                .containsExactlyInAnyOrder(tuple(c1, app1), tuple(c1, app2), tuple(c2, app1));
    }
}
