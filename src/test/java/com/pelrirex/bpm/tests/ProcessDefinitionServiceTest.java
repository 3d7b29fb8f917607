/*
 * Checks, against the database, how the process-definition service and the config-details service
 * resolve definition ids across the active and history tables. Before each test, history rows go
 * in for h, a and b, then active rows for a and b, where b's active config is not JSON. Single
 * lookups and config lookups read the active row when one exists and fall back to history
 * otherwise. Each list query reads only one table. Config JSON built by a helper is parsed into a
 * DTO, and its start key, end resource key and per-node trigger info are asserted.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.dao.ProcessDefinition;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistory;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryWithBLOBs;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionWithBLOBs;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionHistoryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionMapper;
import com.pelrirex.bpm.commons.parser.utils.ObjectMapperUtils;
import com.pelrirex.bpm.commons.service.callback.service.ConfigDetailsService;
import com.pelrirex.bpm.commons.service.core.ProcessDefinitionService;
import com.pelrirex.bpm.commons.support.dto.ConfigDetailsDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

/**
 * ProcessDefinitionService and ConfigDetailsService read the active table first, then history.
 * Rows: A active and in history, B active (unparseable config) and in history, H in history only.
 */
class ProcessDefinitionServiceTest extends IntegrationTest {

    @Autowired
    private ProcessDefinitionService processDefinitionService;

    @Autowired
    private ConfigDetailsService configDetailsService;

    @Autowired
    private ProcessDefinitionMapper activeMapper;

    @Autowired
    private ProcessDefinitionHistoryMapper historyMapper;

    /**
     * Every id starts with this prefix, so the LIKE deletes after each test remove all rows it
     * inserted, including the extra n row. missing is never inserted and is used for an unknown
     * id.
     */
    private final String prefix = "pd-" + UUID.randomUUID() + "-";
    private final String a = prefix + "a";
    private final String b = prefix + "b";
    private final String h = prefix + "h";
    private final String missing = prefix + "missing";

    /**
     * The tests read these ids after insertion, so they expect the mapper to write the generated
     * id back into the row object.
     */
    private ProcessDefinitionWithBLOBs activeA;
    private ProcessDefinitionHistoryWithBLOBs historyA;
    private ProcessDefinitionHistoryWithBLOBs historyH;

    /**
     * Puts the start key "start", the given task type and the given resource key into processInfo.
     * The services return the resource key as the end resource key: config("MICRO_FLOW_TASK",
     * "endH") reads back as endH.
     */
    private static String config(String taskType, String resourceKey) {
        return "{\"processInfo\":{\"processStartKey\":\"start\",\"taskType\":\"" + taskType
                + "\",\"resourceKey\":\"" + resourceKey + "\"}}";
    }

    @BeforeEach
    void insertRows() {
        // h gets no active row at all, so every lookup of h has to take the history path.
        historyH = history(h, "history H", config("MICRO_FLOW_TASK", "endH"));
        historyA = history(a, "history A", config("EXTERNAL_TASK", "histA"));
        history(b, "history B", config("EXTERNAL_TASK", "histB"));
        activeA = active(a, "active A", config("EXTERNAL_TASK", "endA"));
        // B's history config parses but its active config does not, which shows that a failed
        // parse does not fall through to history.
        active(b, "active B", "not json");
        if (historyA.getId().equals(activeA.getId())) {
            // queryIds must be able to tell the two ids apart
            historyMapper.deleteByPrimaryKey(historyA.getId());
            // Deleting and reinserting makes the table issue a new id, and the field is repointed
            // at the new row. The check runs only once.
            historyA = history(a, "history A", config("EXTERNAL_TASK", "histA"));
        }
    }

    /**
     * Sets only the id, name, config and a draft derived from the name. The name and draft reveal
     * which table a returned row came from.
     */
    private ProcessDefinitionWithBLOBs active(String defId, String name, String config) {
        ProcessDefinitionWithBLOBs row = new ProcessDefinitionWithBLOBs();
        row.setProcessDefId(defId);
        row.setProcessDefName(name);
        row.setProcessConfigDetail(config);
        row.setProcessBpmnDraft("draft of " + name);
        activeMapper.insertSelective(row);
        return row;
    }

    /**
     * Takes the same fields as active, written to the history table, so the two copies of A and B
     * differ by name and draft.
     */
    private ProcessDefinitionHistoryWithBLOBs history(String defId, String name, String config) {
        ProcessDefinitionHistoryWithBLOBs row = new ProcessDefinitionHistoryWithBLOBs();
        row.setProcessDefId(defId);
        row.setProcessDefName(name);
        row.setProcessConfigDetail(config);
        row.setProcessBpmnDraft("draft of " + name);
        historyMapper.insertSelective(row);
        return row;
    }

    @AfterEach
    void deleteRows() {
        // Both tables are cleared because a and b have rows in each.
        ProcessDefinitionExample active = new ProcessDefinitionExample();
        active.createCriteria().andProcessDefIdLike(prefix + "%");
        activeMapper.deleteByExample(active);
        ProcessDefinitionHistoryExample history = new ProcessDefinitionHistoryExample();
        history.createCriteria().andProcessDefIdLike(prefix + "%");
        historyMapper.deleteByExample(history);
    }

    @Test
    void readsTheActiveDefinitionAndItsConfig() {
        assertThat(processDefinitionService.queryProcessDefinition(a).getProcessDefName()).isEqualTo("active A");
        ConfigDetailsDto config = configDetailsService.queryProcessConfigs(a);
        assertThat(config.getProcessStartKey()).isEqualTo("start");
        assertThat(config.getEndResourceKey()).isEqualTo("endA");
    }

    @Test
    void queryIdsGivesTheActiveRowsIdForAnIdInBothTables() {
        // a is in both tables and maps to its active row's id, and h maps to its history id.
        // containsOnly also proves that missing gets no entry at all, rather than a null value.
        assertThat(processDefinitionService.queryIds(Arrays.asList(a, h, missing)))
                .containsOnly(entry(a, activeA.getId()), entry(h, historyH.getId()));
    }

    @Test
    void definitionLookupsFallBackToACopyOfTheHistoryRow() {
        // For h the service builds a ProcessDefinition from the history row, carrying that row's
        // id and name.
        ProcessDefinition copy = processDefinitionService.queryProcessDefinition(h);
        assertThat(copy.getId()).isEqualTo(historyH.getId());
        assertThat(copy.getProcessDefName()).isEqualTo("history H");

        assertThat(processDefinitionService.queryProcessDefinitionWithBlobs(a).getProcessBpmnDraft()).isEqualTo("draft of active A");
        // The with-blobs fallback also carries the history row's draft and config blobs.
        ProcessDefinitionWithBLOBs copyWithBlobs = processDefinitionService.queryProcessDefinitionWithBlobs(h);
        assertThat(copyWithBlobs.getProcessBpmnDraft()).isEqualTo("draft of history H");
        assertThat(copyWithBlobs.getProcessConfigDetail()).contains("endH");

        // An id found in neither table gives null, not an exception.
        assertThat(processDefinitionService.queryProcessDefinition(missing)).isNull();
        assertThat(processDefinitionService.queryProcessDefinitionWithBlobs(missing)).isNull();
    }

    @Test
    void listQueriesReadOneTableEach() {
        // Neither list query fills gaps from the other table: the active list has only A, and the
        // history list has A and H.
        assertThat(processDefinitionService.queryActiveDefinitions(Arrays.asList(a, h)))
                .extracting(ProcessDefinition::getProcessDefName).containsExactly("active A");
        assertThat(processDefinitionService.queryHistoryDefinitions(Arrays.asList(a, h)))
                .extracting(ProcessDefinitionHistory::getProcessDefName).containsExactlyInAnyOrder("history A", "history H");
        assertThat(processDefinitionService.queryActiveDefinitionWithBlobLists(Arrays.asList(a, h)))
                .extracting(ProcessDefinitionWithBLOBs::getProcessBpmnDraft).containsExactly("draft of active A");
        assertThat(processDefinitionService.queryHistoryDefinitionWithBlobLists(Arrays.asList(a, h)))
                .extracting(ProcessDefinitionHistoryWithBLOBs::getProcessBpmnDraft)
                .containsExactlyInAnyOrder("draft of history A", "draft of history H");
    }

    @Test
    void processConfigsReadHistoryOnlyWithoutActiveRow() {
        // h has no active row, so its end resource key comes from the history config.
        assertThat(configDetailsService.queryEndResourceKeyByDefId(h)).isEqualTo("endH");
        // B's active config cannot be parsed: null, although its history row parses
        assertThat(configDetailsService.queryProcessConfigs(b)).isNull();
        assertThat(configDetailsService.queryEndResourceKeyByDefId(b)).isNull();
        assertThat(configDetailsService.queryEndResourceKeyByDefId(missing)).isNull();
    }

    @Test
    void configDetailsListReadsHistoryWhenFewerActiveRowsThanIds() {
        // two active rows for two ids: no history, and B's unparseable config is left out
        Map<String, ConfigDetailsDto> active = configDetailsService.queryConfigDetailsList(Arrays.asList(a, b));
        // B's unparseable entry is left out of the map instead of being mapped to null.
        assertThat(active).containsOnlyKeys(a);
        assertThat(active.get(a).getEndResourceKey()).isEqualTo("endA");

        // a has an active row but h does not, so there are fewer active rows than ids. History is
        // therefore read, and it supplies h.
        Map<String, ConfigDetailsDto> withHistory = configDetailsService.queryConfigDetailsList(Arrays.asList(a, h));
        assertThat(withHistory).containsOnlyKeys(a, h);
        assertThat(withHistory.get(h).getEndResourceKey()).isEqualTo("endH");
        // A's history row does not replace its active one
        assertThat(withHistory.get(a).getEndResourceKey()).isEqualTo("endA");
    }

    @Test
    void eachNodeKeepsItsTriggerInfoThroughJson() {
        String n = prefix + "n";
        // Node configs sit under nodeInfoMaps, keyed by node id. Trigger info is kept as an open
        // property map, so n1's triggers list and n2's extra enabled flag come back as plain JSON
        // values.
        active(n, "nodes", "{\"nodeInfoMaps\":{"
                + "\"n1\":{\"taskType\":\"MODULE_TASK\",\"triggerInfo\":{\"triggers\":[{\"triggerType\":\"LOG\"}]}},"
                + "\"n2\":{\"triggerInfo\":{\"triggers\":[{\"triggerType\":\"TIME_OUT\",\"duration\":60}],\"enabled\":true}}}}");
        ConfigDetailsDto config = configDetailsService.queryProcessConfigs(n);
        assertThat(config.getTriggerInfo("n1").getProperties())
                .containsOnly(entry("triggers", Collections.singletonList(Collections.singletonMap("triggerType", "LOG"))));
        // n2's duration stays inside the triggers list; only the top-level keys and the enabled
        // flag are checked here.
        assertThat(config.getTriggerInfo("n2").getProperties()).containsOnlyKeys("triggers", "enabled").containsEntry("enabled", true);

        // Writing the DTO to JSON and reading it back must give equal trigger info for each node,
        // so the open properties survive serialisation.
        ConfigDetailsDto readBack = ObjectMapperUtils.json2Object(ObjectMapperUtils.object2Json(config), ConfigDetailsDto.class);
        assertThat(readBack.getTriggerInfo("n1")).isEqualTo(config.getTriggerInfo("n1"));
        assertThat(readBack.getTriggerInfo("n2")).isEqualTo(config.getTriggerInfo("n2"));
    }
}
