/*
 * Two service kinds, BPM and MICRO_FLOW, that carry no data.
 */
package com.pelrirex.bpm.commons.support.common;

public enum ServerType {
    /**
     *服务类型标识
     */
    BPM,
    MICRO_FLOW;
}
