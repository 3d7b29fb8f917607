/*
 * Notification trigger carrying a title and content, both required to be non-blank when bean
 * validation runs, plus notice type, send type, and extra users and roles to notify.
 */
package com.pelrirex.bpm.commons.service.trigger.dto;

import com.pelrirex.bpm.commons.support.common.TriggerType;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @Title: NoticeTrigger.java
 * @Package com.pelrirex.bpm.commons.service.trigger.dto
 * @Description: 通知类触发器
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class NoticeTrigger extends Trigger {
    /**
     * 通知类型
     */
    private Integer noticeType;

    /**
     * 发送方式
     */
    private Integer sendType;

    /**
     * 通知消息主题
     */
    @NotBlank(message = "通知标题不能为空.")
    private String title;
    /**
     * 通知消息内容
     */
    @NotBlank(message = "通知内容不能为空.")
    private String content;
    /**
     * 额外指定的通知人员
     */
    private List<String> extraUsers;
    /**
     * 额外指定的通知角色
     */
    private List<String> extraRoles;


    /**
     * The int arguments box into the Integer fields, so this path never leaves noticeType or
     * sendType null. Both lists are stored as passed.
     */
    public NoticeTrigger(int noticeType, int sendType, String title, String content, List<String> extraUsers,
                         List<String> extraRoles) {
        super(TriggerType.NOTICE);
        this.noticeType = noticeType;
        this.sendType = sendType;
        this.title = title;
        this.content = content;
        this.extraRoles = extraRoles;
        this.extraUsers = extraUsers;
    }

    /**
     * Leaves every own field null, so title and content must be set before validation can pass.
     */
    public NoticeTrigger() {
        super(TriggerType.NOTICE);
    }
}
