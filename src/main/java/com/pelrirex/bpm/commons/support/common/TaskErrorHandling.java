/*
 * Three ways to react to a failed service call: END, RESUME or PAUSE.
 */
package com.pelrirex.bpm.commons.support.common;

public enum TaskErrorHandling {
    /**
     * 服务调用失败处理策略枚举
     */
    END,
    RESUME,
    PAUSE;

    private TaskErrorHandling() {
    }
}
