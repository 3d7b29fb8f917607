/*
 * Maps each origin service kind to the string code "1" or "2", and looks up a kind from its code.
 */
package com.pelrirex.bpm.commons.support.common;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum OriginServiceType {
    BPM_EXTERNAL_SERVICE("1"),
    BPM_TRIGGER("2");

    private String code;

    private OriginServiceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns true when any constant's code equals type; a null or unknown type gives false,
     * because equals is called on the non-null code.
     */
    public static boolean supportType(String type) {
        return Arrays.stream(OriginServiceType.values()).anyMatch(originServiceType -> originServiceType.getCode().equals(type));
    }

    public static OriginServiceType getOriginServiceType(String type) {
        // Blank input (null, empty or whitespace) returns null before the search; otherwise it
        // returns the first exact match or null, so " 1" with spaces finds nothing.
        return StringUtils.isBlank(type)?null:Arrays.stream(OriginServiceType.values()).filter(originServiceType -> originServiceType.getCode().equals(type)).findFirst().orElse(null);
    }
}
