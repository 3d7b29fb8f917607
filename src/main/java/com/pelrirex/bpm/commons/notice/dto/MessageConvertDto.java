/*
 * Holds one notification: its title and text, recipient lists for users, groups, DingTalk, email
 * and SMS, and the owning tenant and application ids.
 */
package com.pelrirex.bpm.commons.notice.dto;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all nine fields, with no
 * validation, so any field may be null.
 */
@Data
public class MessageConvertDto {

    /**
     * 消息标题
     */
    private String title;

    /**
     * 消息内容
     */
    private String message;

    /**
     * 消息接收用户
     */
    private List<String> noticeUsers;

    /**
     * 消息接收群组
     */
    private List<String> noticeGroups;

    /**
     * 钉钉消息接收人
     */
    private List<String> dingDing;

    /**
     * 邮箱接收人
     */
    private List<String> emails;

    /**
     * 手机号接收人
     */
    private List<String> smsNumbers;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 应用id
     */
    private Long appId;

}
