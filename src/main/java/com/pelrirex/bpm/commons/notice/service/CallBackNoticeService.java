/*
 * Ignores the token and delegates to the single-argument send, which returns false, so both
 * overloads report false.
 */
package com.pelrirex.bpm.commons.notice.service;

import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;

public class CallBackNoticeService implements DefaultNoticeService {

    @Override
    public boolean send(String token, NoticeInfo noticeInfo) {
        return send(noticeInfo);
    }

    @Override
    public boolean send(NoticeInfo noticeInfo) {
        return false;
    }
}
