/*
 * Sends a notice to the message endpoint via NoticeSender when a token is given; the tokenless
 * overload returns false.
 */
package com.pelrirex.bpm.commons.notice.service;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;
import com.pelrirex.bpm.commons.notice.utils.NoticeSender;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import java.util.Map;

/**
 * @describe 消息服务
 */
public class MessageNoticeService implements DefaultNoticeService {
    private static final String SEND_URL = "/message/v1/messages";

    @Override
    public boolean send(String token, NoticeInfo noticeInfo) {
        // The token goes into a concurrent map under the XFORCE_SAAS_TOKEN key, so a null token
        // throws NullPointerException before any request is made.
        Map<String, String> tokens = Maps.newConcurrentMap();
        tokens.put(UserCenterProperties.XFORCE_SAAS_TOKEN, token);
        return NoticeSender.sendMessage(getRequestUrl(noticeInfo.getHost(), noticeInfo.getTenantId(), SEND_URL), tokens, noticeInfo);
    }

    @Override
    public boolean send(NoticeInfo noticeInfo) {
        return false;
    }
}
