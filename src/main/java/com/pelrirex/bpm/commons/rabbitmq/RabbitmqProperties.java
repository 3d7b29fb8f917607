package com.pelrirex.bpm.commons.rabbitmq;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * bpm.mq 配置. The Boolean and Integer settings are global fallbacks: null means unset, and
 * RabbitmqAutoConfiguration then uses each channel's own value or a fixed default.
 */
@ConfigurationProperties(prefix = "bpm.mq")
@Data
public class RabbitmqProperties {

    /**
     * 服务地址
     */
    private String host;

    /**
     * 端口
     */
    private int port = 5672;

    /**
     * 用户名
     */
    private String user;

    /**
     * 密码
     */
    private String password;

    /**
     * 虚拟主机
     */
    private String virtualHost = "/";

    /**
     * 默认交换机名称
     */
    private String exchange;

    /**
     * 默认交换机类型, 例如 direct, topic, fanout (不区分大小写)
     */
    private String type;

    /**
     * 是否按 channel 列表为每个队列建立信道并绑定
     */
    private Boolean autoBind;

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
     * 每个消费者未确认消息的上限
     */
    private Integer prefetchCount;

    /**
     * 队列信道配置
     */
    private List<RabbitmqChannelProperties> channel;
}
