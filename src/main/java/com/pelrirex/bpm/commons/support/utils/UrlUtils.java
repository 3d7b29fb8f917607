/*
 * Turns a URL template into a real address by substituting the tenant placeholder.
 */
package com.pelrirex.bpm.commons.support.utils;

import com.pelrirex.bpm.commons.support.common.BpmConstants;

public class UrlUtils {
    //需外部传值组装，成为真实的URL地址
    public static String generatorTrueUrl(String url, String tenantId){
        // Every occurrence is replaced, not just the first.
        return url.replace(BpmConstants.REPLACE_TENANT_ID, tenantId);
    }
}
