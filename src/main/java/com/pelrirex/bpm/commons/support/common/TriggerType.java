/*
 * Four trigger kinds, each holding a fixed Chinese description that getDesc returns; they have no
 * numeric code and no lookup method.
 */
package com.pelrirex.bpm.commons.support.common;

public enum TriggerType {
    /**
     *触发器类型
     */
    LOG("日志触发器"),
    NOTICE("通知触发器"),
    CALLBACK("回调触发器"),
    TIME_OUT("超时触发器");

    private String desc;

    TriggerType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
