/*
 * Routes a notice to the sender for its NoticeType. Construction fills a shared static map with
 * one sender per type, each built by NoticeService.initNoticeService. Each send overload looks up
 * that sender and returns its boolean result.
 */
package com.pelrirex.bpm.commons.notice.adapt;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;
import com.pelrirex.bpm.commons.notice.model.NoticeService;
import com.pelrirex.bpm.commons.notice.model.NoticeType;
import com.pelrirex.bpm.commons.notice.service.DefaultNoticeService;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @describe 通知中转器（解决各种渠道的发送）
 */
@Component
public class NoticeTransponder {

    private static final Map<NoticeType, DefaultNoticeService> NOTICE_TRANSPONDER = Maps.newHashMap();

    /**
     * The map is static, so each new instance replaces every entry with fresh senders, and a
     * failing init throws out of the constructor.
     */
    public NoticeTransponder() {
        for (NoticeType noticeType : NoticeType.values()) {
            NOTICE_TRANSPONDER.put(noticeType, NoticeService.initNoticeService(noticeType));
        }
    }

    /**
     * @param noticeType
     * @param token      放入请求header中的token
     * @param noticeInfo
     * @return boolean
     * @describe 带header参数的消息发送
     */
    public boolean send(NoticeType noticeType, String token, NoticeInfo noticeInfo) {
        return NOTICE_TRANSPONDER.get(noticeType).send(token, noticeInfo);
    }

    public boolean send(NoticeType noticeType, NoticeInfo noticeInfo) {
        return NOTICE_TRANSPONDER.get(noticeType).send(noticeInfo);
    }
}
