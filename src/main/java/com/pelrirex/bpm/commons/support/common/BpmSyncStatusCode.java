package com.pelrirex.bpm.commons.support.common;

/**
 * 回调重试记录的同步状态, getCode() 为 process_callback_retry.status 中保存的值
 */
public enum BpmSyncStatusCode {
    /**
     * 未同步, 等待重试
     */
    NOT_SYNC("0"),
    /**
     * 已同步
     */
    SYNC("1");

    private String code;

    BpmSyncStatusCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
