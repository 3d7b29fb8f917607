/*
 * Numbers node states from 0 to 6, and maps a stored Integer back to its state, accepting null.
 */
package com.pelrirex.bpm.commons.support.common;

public enum TaskFlagCode {
    /**
     * 节点状态标识
     */
    TASK_NOT_START(0),
    TASK_RUNNING(1),
    TASK_END(2),
    TASK_FAILED(3),
    TASK_TIME_OUT(4),

    TASK_ERROR(5),
    TASK_RETRY(6);

    private int code;

    TaskFlagCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static TaskFlagCode codeToEnum(Integer flag){
        // This guard keeps a null flag from being unboxed in the comparison below, which would
        // throw a NullPointerException; null returns null.
        if (null != flag){
            for (TaskFlagCode taskFlagCode : TaskFlagCode.values()){
                // flag is unboxed here, so 6 matches TASK_RETRY while 7 falls through to null.
                if (taskFlagCode.getCode() == flag){
                    return taskFlagCode;
                }
            }
        }
        return null;
    }
}
