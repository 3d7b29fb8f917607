package com.pelrirex.bpm.commons.notice.dto;

import lombok.Data;

/**
 * @describe 通知消息基础模型, 发送地址为 host/tenantId/渠道路径
 */
@Data
public class NoticeInfo {

    // 通知服务地址
    private String host;
    // 租户id
    private String tenantId;
}
