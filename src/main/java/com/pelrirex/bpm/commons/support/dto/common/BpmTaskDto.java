package com.pelrirex.bpm.commons.support.dto.common;

import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * BpmTask 业务传输实体
 */
@Data
public class BpmTaskDto {
    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 任务实例id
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
    private String flag;

    /**
     * 流程单variables
     */
    private Map<String, Object> variables;
}
