/*
 * Lists the two process error types, BPM_ERROR and EXTERNAL_ERROR.
 */
package com.pelrirex.bpm.commons.support.common;

/**
 * 流程错误类型
 */
public enum  BpmErrorType {
    BPM_ERROR, EXTERNAL_ERROR
}
