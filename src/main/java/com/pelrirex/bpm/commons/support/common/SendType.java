/*
 * Notification channels as the bit flags 1, 2, 4 and 8, so that one int can select several
 * channels.
 */
package com.pelrirex.bpm.commons.support.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SendType {
    /**
     *通知方式
     */
    MESSAGE(1),
    DING_DING(2),
    EMAIL(4),
    SMS(8);

    private int type;

    SendType(int type) {
        this.type = type;
    }

    public static List<SendType> noticeTypeConvert(int inSendType){
        List<SendType> sendTypes = new ArrayList<>();
        Arrays.stream(SendType.values()).forEach(sendType -> {
            // A bitwise test: for inSendType 5 (binary 101), MESSAGE (1) and EMAIL (4) match,
            // which gives [MESSAGE, EMAIL] in declaration order.
            if ((sendType.type & inSendType) != 0){
                sendTypes.add(sendType);
            }
        });
        // Zero, or any value with none of the four bits set, yields null rather than an empty
        // list.
        return sendTypes.size()>0?sendTypes:null;
    }
}
