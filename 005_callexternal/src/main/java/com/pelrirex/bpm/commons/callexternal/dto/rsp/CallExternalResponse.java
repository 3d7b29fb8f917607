/*
 * Holds an external system's reply to a callback; its field comments say a non-empty error code
 * means failure. Lombok @Data generates the accessors, equals and hashCode.
 */
package com.pelrirex.bpm.commons.callexternal.dto.rsp;

import java.util.Map;

import lombok.Data;

/**
 * <p>Description: 回调外部时接口响应内容 </p>
 *
 */
@Data
public class CallExternalResponse {

    /**
     * 业务错误码。如果错误码不为空时，表示存在错误
     */
    private String businessErrorCode;

    /**
     * 业务错误提示
     */
    private String businessErrorMessage;

    /**
     * 任务类型与标识
     */
    private String taskType;
    private String flag;

    /**
     * 业务数据
     */
    private Map<String, Object> variables;
}
