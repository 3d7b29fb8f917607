/*
 * Describes a callback trigger: the URL, HTTP method, date format and request inputs for calling
 * out, the resource key and API version for asynchronous calls, and whether the node is
 * idempotent. Its task type defaults to EXTERNAL_TASK.
 */
package com.pelrirex.bpm.commons.service.trigger.dto;

import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.service.parser.dto.ApiDto;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;
import com.pelrirex.bpm.commons.support.common.TriggerType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @Title: CallBackTrigger.java
 * @Package com.pelrirex.bpm.commons.service.trigger.dto
 * @Description: 回调类触发器
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class CallBackTrigger extends Trigger {
    /**
     * 回调外部时的任务类型，默认{@link com.pelrirex.bpm.commons.support.common.BpmTaskType#EXTERNAL_TASK}
     */
    private BpmTaskType taskType = BpmTaskType.EXTERNAL_TASK;

    /**
     * 异步回调时ApiResource中的resourceKey
     */
    private String resourceKey;

    /**
     * 异步回调时ApiResource中的apiVersion
     */
    private Integer apiVersion;

    /**
     * 回调地址
     */
    private String url;

    /**
     * 日期格式化字符串
     */
    private String dateFormat;

    /**
     * 该节点是否幂等
     */
    private Boolean isIdempotent;

    /**
     * 回调请求方式
     */
    private SupportMethod method;

    /**
     * 回调请求参数
     */
    private ApiDto.Request inputs;

    /**
     * Fixes triggerType to CALLBACK so that any instance, however it is built, carries the type
     * that Trigger's JSON mapping uses to select this class.
     */
    public CallBackTrigger() {
        super(TriggerType.CALLBACK);
    }
}
