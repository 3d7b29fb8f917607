package com.pelrirex.bpm.commons.rabbitmq;

import lombok.Data;

/**
 * bpm.mq.channel[n] 配置: 一个队列的信道. Unset exchange, type and the Boolean and Integer settings
 * fall back to the global RabbitmqProperties values.
 */
@Data
public class RabbitmqChannelProperties {

    /**
     * 队列名称, 必填
     */
    private String queue;

    /**
     * 交换机名称
     */
    private String exchange;

    /**
     * 路由键, 必填
     */
    private String routingKey;

    /**
     * 交换机类型
     */
    private String type;

    /**
     * 是否自动删除
     */
    private Boolean autoDelete;

    /**
     * 是否持久化
     */
    private Boolean durable;

    /**
     * 是否排他
     */
    private Boolean exclusive;

    /**
     * 未确认消息的上限
     */
    private Integer prefetchCount;
}
