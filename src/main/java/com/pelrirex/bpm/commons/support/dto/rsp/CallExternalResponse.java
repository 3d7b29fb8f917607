/*
 * Holds the outcome of an external call: a business error code and message, the returned task type
 * and flag, and flow variables passed onward.
 */
package com.pelrirex.bpm.commons.support.dto.rsp;

import java.util.Map;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for the five fields.
 */
@Data
public class CallExternalResponse {
    /**
     *  业务错误编码
     */
    private String businessErrorCode;

    /**
     *  业务错误信息
     */
    private String businessErrorMessage;

    /**
     *  返回任务类型
     */
    private String taskType;

    /**
     * 任务标识
     */
    private Integer taskFlag;

    /**
     * flow流程参数流转
     */
    private Map<String,Object> variables;
}
