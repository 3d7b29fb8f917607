/*
 * Checks, without starting Spring, the plain values the services depend on. It covers how enums
 * decode codes and bit masks, how URL templates are filled, and how process definitions sort. It
 * also covers how ConfigDetailsDto picks resource keys by task type, and how Jackson chooses a
 * Trigger subclass from triggerType in two separate Trigger hierarchies. Each test builds its own
 * inputs, and no state is shared between them.
 */
package com.pelrirex.bpm.tests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrirex.bpm.commons.agent.utils.UrlUtils;
import com.pelrirex.bpm.commons.service.trigger.dto.TimeOutTrigger;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;
import com.pelrirex.bpm.commons.support.common.NoticeType;
import com.pelrirex.bpm.commons.support.common.OriginServiceType;
import com.pelrirex.bpm.commons.support.common.ProcessFlagCode;
import com.pelrirex.bpm.commons.support.common.SendType;
import com.pelrirex.bpm.commons.support.common.TaskFlagCode;
import com.pelrirex.bpm.commons.support.dto.ConfigDetailsDto;
import com.pelrirex.bpm.commons.support.dto.rsp.BpmProcessDefinitionRspDto;
import com.pelrirex.bpm.commons.support.dto.trigger.NoticeTrigger;
import com.pelrirex.bpm.commons.support.dto.trigger.Trigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The support values, codes, URL templates, orderings and DTO rules the services rest on.
 */
class SupportValuesTest {

    @Test
    void noticeBitMasksDecodeToTheirTypes() {
        // 5 is binary 101, so two bits are set, and it decodes to two types in this order. A mask
        // of 0 sets no bits and gives null, not an empty list.
        assertThat(SendType.noticeTypeConvert(5)).containsExactly(SendType.MESSAGE, SendType.EMAIL);
        assertThat(SendType.noticeTypeConvert(0)).isNull();
        assertThat(NoticeType.noticeTypeConvert(5)).containsExactly(NoticeType.MESSAGE, NoticeType.EMAIL);
        assertThat(NoticeType.noticeTypeConvert(0)).isNull();
    }

    @Test
    void codesMapToTheirConstantsAndUnknownToNull() {
        // Codes that no constant holds, and a null code, give null rather than throwing.
        assertThat(ProcessFlagCode.codeToEnum(2)).isEqualTo(ProcessFlagCode.PROCESS_END);
        assertThat(ProcessFlagCode.codeToEnum(6)).isNull();
        assertThat(TaskFlagCode.codeToEnum(6)).isEqualTo(TaskFlagCode.TASK_RETRY);
        assertThat(TaskFlagCode.codeToEnum(7)).isNull();
        assertThat(TaskFlagCode.codeToEnum(null)).isNull();

        // supportType matches the numeric code string. A name-like string and null are both
        // rejected.
        assertThat(OriginServiceType.supportType("2")).isTrue();
        assertThat(OriginServiceType.supportType("BPM_TRIGGER")).isFalse();
        assertThat(OriginServiceType.supportType(null)).isFalse();
        assertThat(OriginServiceType.getOriginServiceType("1")).isEqualTo(OriginServiceType.BPM_EXTERNAL_SERVICE);
        assertThat(OriginServiceType.getOriginServiceType("9")).isNull();
        // A blank code finds no constant and gives null.
        assertThat(OriginServiceType.getOriginServiceType(" ")).isNull();
    }

    @Test
    void urlTemplatesAreFilled() {
        // Every {tenant_id} is replaced, in the path and in the query string. This UrlUtils is
        // written out in full because the imported agent UrlUtils has the same simple name.
        assertThat(com.pelrirex.bpm.commons.support.utils.UrlUtils.generatorTrueUrl("http://h/{tenant_id}/notice?t={tenant_id}", "3001"))
                .isEqualTo("http://h/3001/notice?t=3001");
        // Both {id} placeholders get the same value.
        assertThat(UrlUtils.replace("http://h/orders/{id}/items/{id}", "id", "5")).isEqualTo("http://h/orders/5/items/5");
    }

    @Test
    void processDefinitionsSortByCodeThenGlobalTenantThenTenantThenNewestVersion() {
        // The input mixes two codes, three tenants and several versions, out of order, so that
        // each sorting key is exercised.
        List<BpmProcessDefinitionRspDto> definitions = new ArrayList<>(Arrays.asList(
                definition("b", "acme", 1),
                definition("a", "acme", 1),
                definition("a", "zeta", 1),
                definition("a", "global", 1),
                definition("a", "acme", 3),
                definition("a", "global", 2)));

        // This sorts by the DTO's natural ordering, its compareTo.
        Collections.sort(definitions);

        // Code a comes before b. Within a, the global tenant leads, then the other tenants
        // alphabetically (acme before zeta). Within a tenant, the higher version comes first: 2
        // before 1, and 3 before 1.
        assertThat(definitions).extracting(d -> d.getProcessCode() + "/" + d.getTenantId() + "/" + d.getProcessVersion())
                .containsExactly("a/global/2", "a/global/1", "a/acme/3", "a/acme/1", "a/zeta/1", "b/acme/1");
    }

    /**
     * Sets only the three fields that the assertion prints.
     */
    private static BpmProcessDefinitionRspDto definition(String code, String tenant, int version) {
        BpmProcessDefinitionRspDto definition = new BpmProcessDefinitionRspDto();
        definition.setProcessCode(code);
        definition.setTenantId(tenant);
        definition.setProcessVersion(version);
        return definition;
    }

    @Test
    void configDetailsKeysDependOnTaskType() {
        ConfigDetailsDto details = new ConfigDetailsDto();
        // No node map has been set yet, so getNodeTypes gives null rather than an empty map.
        assertThat(details.getNodeTypes()).isNull();
        Map<String, ConfigDetailsDto.NodeInfo> nodes = new HashMap<>();
        // Adds one node per task type, keyed by the type's name and carrying key-<name>. The extra
        // "untyped" node has no task type at all.
        for (BpmTaskType type : BpmTaskType.values()) {
            nodes.put(type.name(), node(type, "key-" + type.name()));
        }
        nodes.put("untyped", node(null, "key-untyped"));
        details.setNodeInfoMaps(nodes);
        ConfigDetailsDto.ProcessInfo process = new ConfigDetailsDto.ProcessInfo();
        process.setResourceKey("end-key");
        details.setProcessInfo(process);

        // Only EXTERNAL_TASK and MICRO_FLOW_TASK nodes give a callback key. Only MODULE_TASK gives
        // a page key. The untyped node gives neither and is left out of getNodeTypes.
        assertThat(details.getCallbackKey("EXTERNAL_TASK")).isEqualTo("key-EXTERNAL_TASK");
        assertThat(details.getCallbackKey("MICRO_FLOW_TASK")).isEqualTo("key-MICRO_FLOW_TASK");
        assertThat(details.getCallbackKey("MODULE_TASK")).isNull();
        assertThat(details.getPageKey("MODULE_TASK")).isEqualTo("key-MODULE_TASK");
        assertThat(details.getPageKey("EXTERNAL_TASK")).isNull();
        assertThat(details.getPageKey("untyped")).isNull();
        assertThat(details.getNodeTypes()).containsOnlyKeys("EXTERNAL_TASK", "MICRO_FLOW_TASK", "MODULE_TASK")
                .containsEntry("MODULE_TASK", BpmTaskType.MODULE_TASK);

        // The process resource key is returned only for EXTERNAL_TASK and MICRO_FLOW_TASK. It
        // stays null while the task type is unset and for MODULE_TASK.
        assertThat(details.getEndResourceKey()).isNull();
        process.setTaskType(BpmTaskType.MODULE_TASK);
        assertThat(details.getEndResourceKey()).isNull();
        process.setTaskType(BpmTaskType.EXTERNAL_TASK);
        assertThat(details.getEndResourceKey()).isEqualTo("end-key");
        process.setTaskType(BpmTaskType.MICRO_FLOW_TASK);
        assertThat(details.getEndResourceKey()).isEqualTo("end-key");
    }

    private static ConfigDetailsDto.NodeInfo node(BpmTaskType type, String resourceKey) {
        ConfigDetailsDto.NodeInfo node = new ConfigDetailsDto.NodeInfo();
        node.setTaskType(type);
        node.setResourceKey(resourceKey);
        return node;
    }

    @Test
    void triggerJsonReadsIntoTheSubclassOfItsTriggerTypeInBothHierarchies() throws Exception {
        // A default ObjectMapper fails on unknown properties. Reading JSON that carries
        // unknownField therefore shows the Trigger classes themselves tolerate extra fields.
        ObjectMapper mapper = new ObjectMapper();
        // Each pair holds a triggerType value and the simple name of the subclass it must produce.
        String[][] cases = {
                {"CALLBACK", "CallBackTrigger"}, {"LOG", "LoggingTrigger"},
                {"NOTICE", "NoticeTrigger"}, {"TIME_OUT", "TimeOutTrigger"}};
        for (String[] c : cases) {
            String json = "{\"triggerType\":\"" + c[0] + "\",\"unknownField\":1}";
            // The same JSON is read into both Trigger base types. Classes are compared by simple
            // name because each hierarchy has its own subclasses in its own package.
            Trigger support = mapper.readValue(json, Trigger.class);
            com.pelrirex.bpm.commons.service.trigger.dto.Trigger service =
                    mapper.readValue(json, com.pelrirex.bpm.commons.service.trigger.dto.Trigger.class);
            assertThat(support.getClass().getSimpleName()).isEqualTo(c[1]);
            assertThat(service.getClass().getSimpleName()).isEqualTo(c[1]);
            // Choosing the subclass still leaves triggerType filled on the object.
            assertThat(support.getTriggerType().name()).isEqualTo(c[0]);
            assertThat(service.getTriggerType().name()).isEqualTo(c[0]);
        }

        NoticeTrigger notice = (NoticeTrigger) mapper.readValue("{\"triggerType\":\"NOTICE\",\"title\":\"hello\"}", Trigger.class);
        assertThat(notice.getTitle()).isEqualTo("hello");
        // The duration 60 is read as a long, and the taskType string is mapped onto the
        // BpmTaskType enum.
        TimeOutTrigger timeOut = (TimeOutTrigger) mapper.readValue("{\"triggerType\":\"TIME_OUT\",\"duration\":60,\"taskType\":\"MODULE_TASK\"}",
                com.pelrirex.bpm.commons.service.trigger.dto.Trigger.class);
        assertThat(timeOut.getDuration()).isEqualTo(60L);
        assertThat(timeOut.getTaskType()).isEqualTo(BpmTaskType.MODULE_TASK);

        // a time-out trigger validates: both its members must be set
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        // The default validator factory is used. An empty TimeOutTrigger breaks two constraints,
        // and their messages are checked exactly.
        assertThat(validator.validate(timeOut)).isEmpty();
        assertThat(validator.validate(new TimeOutTrigger())).extracting(ConstraintViolation::getMessage)
                .containsExactlyInAnyOrder("duration不能为空.", "taskType不能为空.");
    }
}
