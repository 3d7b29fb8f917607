/*
 * Marks a start or an end, with only the two constants START and END.
 */
package com.pelrirex.bpm.commons.support.common;

public enum StartEndType {
    START,
    END;
}
