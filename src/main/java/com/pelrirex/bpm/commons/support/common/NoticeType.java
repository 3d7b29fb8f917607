/*
 * Decodes a bit-flag integer into the notice channels whose bits are set.
 */
package com.pelrirex.bpm.commons.support.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum NoticeType {
    /**
     * Each value is one bit, so 5 decodes to MESSAGE and EMAIL.
     */
    MESSAGE(1),DINGDING(2),EMAIL(4),SMS(8);

    NoticeType(int type) {
        this.type = type;
    }

    private int type;

    public static List<NoticeType> noticeTypeConvert(int inNoticeType) {
        List<NoticeType> noticeTypes = new ArrayList<>();
        Arrays.stream(NoticeType.values()).forEach(noticeType -> {
            // 按位标志匹配
            if ((noticeType.type & inNoticeType) != 0) {
                noticeTypes.add(noticeType);
            }
        });
        // Callers get null, not an empty list, when no bit matches, such as for 0.
        return noticeTypes.size()>0?noticeTypes:null;
    }
}
