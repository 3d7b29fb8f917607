package com.pelrirex.bpm.commons.support.common;

/**
 * 任务类型. getCode() is what a trigger call sends in its taskType header; the constant name is
 * what an external task call sends and what the api_info table stores.
 */
public enum BpmTaskType {
    /**
     * 外部任务
     */
    EXTERNAL_TASK("1"),
    /**
     * 微流程任务
     */
    MICRO_FLOW_TASK("2"),
    /**
     * 页面(模块)任务
     */
    MODULE_TASK("3");

    private String code;

    BpmTaskType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
