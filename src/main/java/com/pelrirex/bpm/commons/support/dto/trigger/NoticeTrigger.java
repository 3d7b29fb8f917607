/*
 * Holds what a notice trigger sends: notice and send type codes, a title and content that bean
 * validation rejects when blank, and extra users and roles to notify. Both constructors set the
 * trigger type to NOTICE.
 */
package com.pelrirex.bpm.commons.support.dto.trigger;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

/**
 * 任务处理的通知触发器
 */
@Data
@ToString(callSuper = true)
public class NoticeTrigger extends Trigger {

    /**
     * 通知的类型
     */
    private Integer noticeType;

    /**
     * 推送的类型
     */
    private Integer sendType;

    /**
     * 通知的标题
     */
    @NotBlank(message = "通知标题不能为空.")
    private String title;

    /**
     * 通知的内容
     */
    @NotBlank(message = "通知内容不能为空.")
    private String content;

    /**
     * 额外通知的用户列表
     */
    private List<String> extraUsers;

    /**
     * 额外通知的角色列表
     */
    private List<String> extraRoles;

    public NoticeTrigger() {
        super(TriggerType.NOTICE);
    }

    /**
     * The int codes are boxed into the Integer fields, so they are never null after this
     * constructor; both lists are stored as passed in.
     */
    public NoticeTrigger(int noticeType, int sendType, String title, String content,
                         List<String> extraUsers, List<String> extraRoles) {
        super(TriggerType.NOTICE);

        this.noticeType = noticeType;
        this.sendType = sendType;

        this.title = title;
        this.content = content;

        this.extraRoles = extraRoles;
        this.extraUsers = extraUsers;
    }
}
