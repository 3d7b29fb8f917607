package com.pelrirex.bpm.commons.callexternal.dto.req;

import java.util.Map;

import lombok.Data;

/**
 * <p>Description: ExternalEndRequest </p>
 *
 */
@Data
public class ExternalEndRequest {

    /**
     * 租户
     */
    private String tenantId;

    /**
     * 流程实例ID
     */
    private String processInstanceId;

    /**
     * 当前任务实例ID
     */
    private String taskInstanceId;

    /**
     * 业务Key --> 外部业务的数据唯一主键
     */
    private String businessKey;

    /**
     * 任务开始时间 时间戳
     */
    private long startTime;

    /**
     * 任务结束时间 时间戳
     */
    private long endTime;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * 标识
     */
    private String flag;

    /**
     * 业务错误提示
     */
    private String businessErrorMessage;

    /**
     * 业务错误码。如果错误码不为空时，表示存在错误
     */
    private String businessErrorCode;

    /**
     * 流程结束的节点KEY
     */
    private String processEndKey;

    /**
     * 业务数据
     */
    private Map<String, Object> variables;
}
