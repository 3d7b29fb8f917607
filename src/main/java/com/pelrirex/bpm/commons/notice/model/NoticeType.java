/*
 * Lists the five channels a notice can be routed through.
 */
package com.pelrirex.bpm.commons.notice.model;

/**
 * @describe 消息类别：消息、钉钉、邮件、回调、短信
 */
public enum NoticeType {
    MESSAGE, DINGDING, EMAIL, CALLBACK, SMS;
}
