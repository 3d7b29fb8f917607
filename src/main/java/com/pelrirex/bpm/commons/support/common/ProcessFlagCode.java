/*
 * Numbers the business states of a process from 0 to 5, and turns a stored number back into its
 * state.
 */
package com.pelrirex.bpm.commons.support.common;

public enum ProcessFlagCode {
    /**
     * 流程业务状态编码
     */
    PROCESS_EXCEPTION(0),
    PROCESS_RUNNING(1),
    PROCESS_END(2),
    PROCESS_FAILED(3),
    PROCESS_USER_CANCEL(4),
    PROCESS_ADMIN_CANCEL(5);

    private int code;

    ProcessFlagCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * A linear scan over values(): codes 0 to 5 each return a state, and any other int, such as 6
     * or -1, returns null, so callers must check for null.
     */
    public static ProcessFlagCode codeToEnum(int flag){
        for (ProcessFlagCode processFlagCode : ProcessFlagCode.values()){
            if (processFlagCode.getCode() == flag){
                return processFlagCode;
            }
        }
        return null;
    }
}
