package com.pelrirex.bpm.commons.notice.service;

import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;

/**
 * Both send overloads return false for every call, whatever the input.
 */
public class EMailNoticeService implements DefaultNoticeService {
    private static final String SEND_URL = "/message/v1/email";

    @Override
    public boolean send(String token, NoticeInfo noticeInfo) {
        return false;
    }

    @Override
    public boolean send(NoticeInfo noticeInfo) {
        return false;
    }
}
