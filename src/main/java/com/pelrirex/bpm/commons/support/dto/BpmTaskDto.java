/*
 * Carries one task's tenant, id, type, state flag and variables; Lombok @Data generates the
 * getters, setters, equals, hashCode and toString.
 */
package com.pelrirex.bpm.commons.support.dto;

import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BpmTaskDto {
    /**
     * 租户ID
     */
    private String tenantId;
    /**
     * 任务ID
     */
    private String taskInstanceId;
    /**
     * 任务类型
     */
    @NotNull(message = "任务类型不能为空")
    private String taskType;
    /**
     * 节点状态
     */
    @NotNull(message = "节点状态不能为空")
    private Integer taskFlag;
    /**
     * 节点参数
     */
    private Map<String,Object> variables;
}
