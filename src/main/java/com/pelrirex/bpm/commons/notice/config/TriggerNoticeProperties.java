/*
 * Binds properties under the trigger.notice prefix to four notification endpoint URLs, one each
 * for the message, SMS, email and DingDing services; an unset key leaves its field null.
 */
package com.pelrirex.bpm.commons.notice.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "trigger.notice")
@Data
public class TriggerNoticeProperties {

    /**
     * 消息服务通知地址
     */
    private String messageUrl;
    /**
     * 短信服务通知地址
     */
    private String smsUrl;
    /**
     * 邮箱服务通知地址
     */
    private String emailUrl;
    /**
     * 钉钉服务通知地址
     */
    private String dingDingUrl;

}
