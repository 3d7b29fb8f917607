/*
 * Callback contract that receives one delivered RabbitMQ message as its consumer tag, envelope,
 * properties and raw body bytes.
 */
package com.pelrirex.bpm.commons.rabbitmq.core.consumer;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Envelope;

/**
 * @ClassName ConsumerExecutor
 */
public interface ConsumerExecutor {
    void execute(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body);
}
