/*
 * Both send overloads return false without using their arguments, so every send here reports not
 * sent.
 */
package com.pelrirex.bpm.commons.notice.service;

import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;

public class DingDingNoticeService implements DefaultNoticeService {

    @Override
    public boolean send(String token, NoticeInfo noticeInfo) {
        return false;
    }

    @Override
    public boolean send(NoticeInfo noticeInfo) {
        return false;
    }
}
