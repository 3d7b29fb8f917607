/*
 * Email channel of DefaultNoticeService: the token form posts the NoticeInfo itself as the JSON
 * body through the static NoticeSender, so it returns true or throws CommonException when the
 * reply is missing or not SERVICE_OK.
 */
package com.pelrirex.bpm.commons.notice.service;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;
import com.pelrirex.bpm.commons.notice.utils.NoticeSender;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import java.util.Map;

/**
 * @describe 邮件服务: the token-less send returns false for every call.
 */
public class EMailNoticeService implements DefaultNoticeService {
    private static final String SEND_URL = "/message/v1/email";

    @Override
    public boolean send(String token, NoticeInfo noticeInfo) {
        // Posts like MessageNoticeService, with the token under "xforce-saas-token".
        Map<String, String> tokens = Maps.newConcurrentMap();
        // A null token throws here, because the concurrent map rejects null values.
        tokens.put(UserCenterProperties.XFORCE_SAAS_TOKEN, token);
        return NoticeSender.sendMessage(getRequestUrl(noticeInfo.getHost(), noticeInfo.getTenantId(), SEND_URL), tokens, noticeInfo);
    }

    @Override
    public boolean send(NoticeInfo noticeInfo) {
        return false;
    }
}
