/*
 * Builds a RabbitMQ channel on a given connection and gets it ready for use. It attaches logging
 * listeners for shutdown, publisher confirms and recovery, and can declare and bind an exchange
 * and a queue. It can also set a prefetch limit, and it turns on confirm mode. Both connection and
 * initConfig must be set through the fluent setters before build, which reads both without null
 * checks. InitConfig holds the declare and QoS settings, and ExchangeType supplies the type string
 * for exchangeDeclare.
 */
package com.pelrirex.bpm.commons.rabbitmq.core;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConfirmListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;

import java.io.IOException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建Channel
 */
public class ChannelBuilder {

    private static final Logger log = LoggerFactory.getLogger(ChannelBuilder.class);

    private Connection connection;
    /**
     * Must be set before build: a null value fails with NullPointerException at the isAutoBind
     * check.
     */
    private InitConfig initConfig;

    public ChannelBuilder connection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public ChannelBuilder initConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
        return this;
    }

    public Channel build() throws IOException {
        // The cast only succeeds on an auto-recovering connection, such as one from a factory
        // built by ConnectionFactoryBuilder; a plain connection makes build throw
        // ClassCastException here.
        AutorecoveringChannel channel = (AutorecoveringChannel) connection.createChannel();

        //channel添加ShutdownListener监听器
        channel.addShutdownListener(  new ShutdownListener() {
            // Only logs the shutdown reason; it takes no recovery action itself.
            public void shutdownCompleted(ShutdownSignalException cause) {
                log.info(cause.getMessage());
            }
        });

        // 声明exchange、queue并绑定
        if (initConfig.isAutoBind()) {
            // The exchange and the queue below share the same durable and autoDelete flags, so
            // they cannot be configured apart through InitConfig.
            channel.exchangeDeclare(
                    initConfig.getExchange(),
                    initConfig.getType().getName(),
                    initConfig.isDurable(),
                    initConfig.isAutoDelete(),
                    //默认情况下这个设置是不需要的
                    null);
            // If the queue already exists with other durable, exclusive or autoDelete flags, the
            // broker rejects the declare and build ends with an IOException.
            channel.queueDeclare(
                    initConfig.getQueue(),
                    initConfig.isDurable(),
                    initConfig.isExclusive(),
                    initConfig.isAutoDelete(),
                    //默认情况下这个设置是不需要的
                    null);
            // This binds the queue to the exchange under a single routing key; for a fanout
            // exchange the broker ignores that key.
            channel.queueBind(initConfig.getQueue(), initConfig.getExchange(), initConfig.getRoutingKey());
        }

        // 默认情况下，Qos次数为0，表示消费全部消息
        if (initConfig.getPrefetchCount() > 0) {
            // For example, a prefetchCount of 10 lets at most 10 unacknowledged deliveries sit
            // with this channel's consumers; zero or a negative value skips the call.
            channel.basicQos(initConfig.getPrefetchCount());
        }

        // 开启发布确认，ack/nack通过回调返回
        channel.confirmSelect();
        // Broker acks and nacks for published messages come back here asynchronously and are only
        // logged at debug level; multiple=true means every tag up to deliveryTag is covered.
        channel.addConfirmListener(new ConfirmListener() {
            @Override
            public void handleNack(long deliveryTag, boolean multiple) throws IOException {
                log.debug("nack: deliveryTag = "+deliveryTag+" multiple: "+multiple);
            }
            @Override
            public void handleAck(long deliveryTag, boolean multiple) throws IOException {
                log.debug("ack: deliveryTag = "+deliveryTag+" multiple: "+multiple);
            }
        });

        // With topology recovery on, the client redeclares this channel's exchange, queue and
        // binding after reconnecting; these callbacks only log the start and end of that process.
        channel.addRecoveryListener(new RecoveryListener() {
            @Override
            public void handleRecovery(Recoverable recoverable) {
                log.info("Channel handleRecovery method is called");
                // The cast holds because only auto-recovering channels register recovery
                // listeners.
                AutorecoveringChannel recoveryChannel = (AutorecoveringChannel)recoverable;
                log.info("The recovered Channel's number is:"+recoveryChannel.getChannelNumber());
            }

            @Override
            public void handleRecoveryStarted(Recoverable recoverable) {
                log.info("Channel handleRecoveryStarted method is called");
            }
        });

        return channel;
    }


    /**
     * 初始化信息
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class InitConfig {
        @NonNull
        private String exchange;
        @NonNull
        private String queue;
        @NonNull
        private String routingKey;
        @NonNull
        private ExchangeType type;

        /**
         * 预取消息数，大于0时生效
         */
        private int prefetchCount;
        /**
         * 消息持久化
         */
        private boolean durable;
        /**
         * 是否自动删除，无消费者后自动删除
         */
        private boolean autoDelete;
        /**
         * 是否独占，非独占指不同的channel共享这一个队列。
         */
        private boolean exclusive;
        /**
         * 自动绑定
         */
        private boolean autoBind = true;
    }

    /**
     * Exchange的类型
     */
    public enum ExchangeType {
        /**
         * Each constant carries the exchange type string that exchangeDeclare sends to the broker.
         */
        DIRECT("direct"),
        FANOUT("fanout"),
        HEADERS("headers"),
        TOPIC("topic");

        String name;

        ExchangeType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 确认模式
     */
    public enum AcknowledgeMode {
        AUTO, MANUAL;
    }

}
