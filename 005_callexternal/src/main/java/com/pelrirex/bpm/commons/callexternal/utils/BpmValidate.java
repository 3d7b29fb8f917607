/*
 * Static check that accepts only the external-service or micro-flow callback type codes.
 */
package com.pelrirex.bpm.commons.callexternal.utils;

import com.pelrirex.bpm.commons.support.common.CallBackType;

import org.apache.commons.lang3.StringUtils;

/**
 * bpm校验工具类
 */
public class BpmValidate {

    /**
     * 校验回调类型
     */
    public static boolean validCallBackType(String type) {
        // Null or blank input is rejected before equals is called.
        if(StringUtils.isBlank(type)) return false;
        return type.equals(CallBackType.EXTERNAL_SERVICE.getCode()) || type.equals(CallBackType.MICRO_FLOW.getCode());
    }
}
