/*
 * Publishes messages to an exchange over a single channel given at construction. Objects are first
 * turned into bytes by the given Serializable, and then the byte overload sends them.
 */
package com.pelrirex.bpm.commons.rabbitmq.core;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;
import com.pelrirex.bpm.commons.rabbitmq.serializable.Serializable;

import java.io.IOException;

/**
 * 消息发布者
 */
public class Publisher {

    private Channel channel;

    public Publisher (Channel channel) {
        this.channel = channel;
    }

    /**
     * The object goes through serializable.serializable before the byte overload publishes it.
     */
    public boolean publish(
            String exchangeName,
            String routingKey,
            Object obj,
            Serializable serializable
    ) throws IOException {
        return publish(exchangeName, routingKey, serializable.serializable(obj));
    }

    /**
     * Returns true as soon as basicPublish returns, without waiting for a broker confirm.
     * Persistent delivery only survives a broker restart if the target queue is durable.
     */
    public boolean publish(
            String exchangeName,
            String routingKey,
            byte[] bytes
    ) throws IOException {
        //发送消息，第三个参数是BasicProperties，可以设置过期时间等消息属性
        channel.basicPublish(
                exchangeName,
                routingKey,
                //消息设置为持久化
                MessageProperties.PERSISTENT_BASIC,
                bytes
        );

        return true;
    }

}
