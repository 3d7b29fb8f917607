/*
 * Response for calls with no result data, holding only a code.
 */
package com.pelrirex.bpm.commons.support.dto.rsp;

import lombok.Data;

@Data
public class VoidBpmRspDto {
    /**
     * Defaults to 0 unless set.
     */
    private int voidRspCode = 0;
}
