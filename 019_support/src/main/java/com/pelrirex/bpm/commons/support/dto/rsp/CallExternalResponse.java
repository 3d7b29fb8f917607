package com.pelrirex.bpm.commons.support.dto.rsp;

import java.util.Map;

import lombok.Data;

/**
 * 调用外部服务返回
 */
@Data
public class CallExternalResponse {
    private String businessErrorCode;
    private String businessErrorMessage;
    private String taskType;
    private String flag;
    /**
     * Values are typed only as Object, so readers must cast each entry.
     */
    private Map<String, Object> variables;
}
