/*
 * Pairs each NoticeType with its sender class and builds a new sender for a given type by
 * reflection. initNoticeService picks the constant that matches the type, loads its class by name
 * and calls its no-argument constructor. Any reflection failure is wrapped in CommonException with
 * the internal-error status.
 */
package com.pelrirex.bpm.commons.notice.model;

import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.notice.service.CallBackNoticeService;
import com.pelrirex.bpm.commons.notice.service.DefaultNoticeService;
import com.pelrirex.bpm.commons.notice.service.DingDingNoticeService;
import com.pelrirex.bpm.commons.notice.service.EMailNoticeService;
import com.pelrirex.bpm.commons.notice.service.MessageNoticeService;
import com.pelrirex.bpm.commons.notice.service.SMSNoticeService;

/**
 * @describe 通知类型与其发送服务实现的对应关系
 */
public enum NoticeService {
    MESSAGE_SERVICE(NoticeType.MESSAGE, MessageNoticeService.class),
    DINGDING_SERVICE(NoticeType.DINGDING, DingDingNoticeService.class),
    EMAIL_SERVICE(NoticeType.EMAIL, EMailNoticeService.class),
    CALLBACK_SERVICE(NoticeType.CALLBACK, CallBackNoticeService.class),
    SMS_SERVICE(NoticeType.SMS, SMSNoticeService.class);

    private NoticeType noticeType;
    /**
     * This is a raw Class type, so the cast in initNoticeService is checked only at run time and
     * fails with ClassCastException for a class that is not a DefaultNoticeService.
     */
    private Class clazz;

    NoticeService(NoticeType noticeType, Class clazz) {
        this.noticeType = noticeType;
        this.clazz = clazz;
    }

    public NoticeType getNoticeType() {
        return noticeType;
    }

    public Class getClazz() {
        return clazz;
    }

    public static DefaultNoticeService initNoticeService(NoticeType noticeType) {
        try {
            // Each call creates a new instance. The chosen class needs an accessible no-argument
            // constructor, or InstantiationException or IllegalAccessException is wrapped below.
            switch (noticeType) {
                case MESSAGE:
                    return (DefaultNoticeService) Class.forName(MESSAGE_SERVICE.getClazz().getName()).newInstance();
                case DINGDING:
                    return (DefaultNoticeService) Class.forName(DINGDING_SERVICE.getClazz().getName()).newInstance();
                case EMAIL:
                    return (DefaultNoticeService) Class.forName(EMAIL_SERVICE.getClazz().getName()).newInstance();
                case CALLBACK:
                    return (DefaultNoticeService) Class.forName(CALLBACK_SERVICE.getClazz().getName()).newInstance();
                case SMS:
                    return (DefaultNoticeService) Class.forName(SMS_SERVICE.getClazz().getName()).newInstance();
                // All five current types have a case, so this branch is reached only by a
                // NoticeType constant with no case here. A null type fails earlier, with
                // NullPointerException from the switch.
                default:
                    throw new CommonException(CommonStatusCode.SERVICE_INTERNAL_ERROR.status, "init notice failed, noticeType [" + noticeType.name() + "] not match.");
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            throw new CommonException(CommonStatusCode.SERVICE_INTERNAL_ERROR.status, e.getMessage());
        }
    }
}
