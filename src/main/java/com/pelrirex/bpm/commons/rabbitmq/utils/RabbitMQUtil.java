/*
 * Turns host, port, virtual host and credentials into a channel: getChannelInstance chains
 * getConnectionFactory, getConnection and getChannel, and attaches listeners that log shutdown and
 * recovery, while the connection's blocked listener rethrows a block as IOException. bindQueue
 * declares a durable exchange and queue and binds them, and the close methods release a channel
 * before its connection. Connection and binding failures are rethrown as RabbitmqInitException or
 * BindingQueueException with their own codes.
 */
package com.pelrirex.bpm.commons.rabbitmq.utils;

import com.rabbitmq.client.BlockedListener;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;
import com.rabbitmq.client.impl.recovery.AutorecoveringConnection;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.BindingQueueException;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqInitException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName RabbitMQUtil
 */
public class RabbitMQUtil {

    private static final Logger log = LoggerFactory.getLogger(RabbitMQUtil.class);

    /**
     * Default virtual host of a RabbitMQ broker, for callers passing virtualHost to
     * getConnectionFactory.
     */
    public static final String DEFAULT_VIRTUAL_HOST = "/";
    /**
     * The four AMQP exchange type names, accepted as the type argument of bindQueue; direct is the
     * default.
     */
    public static final String EXCHANGE_TYPE_DIRECT = "direct";
    public static final String EXCHANGE_TYPE_FANOUT = "fanout";
    public static final String EXCHANGE_TYPE_HEADERS = "headers";
    public static final String EXCHANGE_TYPE_TOPIC = "topic";
    public static final String DEFAULT_EXCHANGE_TYPE = EXCHANGE_TYPE_DIRECT;

   /**
    * Builds a factory but opens nothing, and only a mask of the password is logged. Automatic
    * recovery must stay on, because getConnection and getChannel cast to the auto-recovering
    * classes the client returns only in that mode.
    */
   public static ConnectionFactory getConnectionFactory(String host,int port,String virtualHost,String user,String passwd){

        log.info("Rabbitmq host : " + host);
        log.info("Rabbitmq port : " + port);
        log.info("Rabbitmq virtualHost : " + virtualHost);
        log.info("Rabbitmq user : " + user);
        log.info("Rabbitmq passwd : ******");
        ConnectionFactory connectionFactory = new ConnectionFactory();
        connectionFactory.setHost(host);
        connectionFactory.setPort(port);
        connectionFactory.setVirtualHost(virtualHost);
        connectionFactory.setUsername(user);
        connectionFactory.setPassword(passwd);
        connectionFactory.setAutomaticRecoveryEnabled(true);
        connectionFactory.setRequestedHeartbeat(60);
        return connectionFactory;
    }


    /**
     * 获取标准连接，如果只作为消息发送方，可以用这个连接。
     *
     * @param connectionFactory 连接工厂
     * @return  标准连接
     */
    public static AutorecoveringConnection getConnection(ConnectionFactory connectionFactory){
        AutorecoveringConnection connection = null;
        try {
            // An IOException or TimeoutException becomes RabbitmqInitException with code 2101;
            // other runtime failures, such as a ClassCastException from a factory without
            // recovery, pass through unchanged.
            connection = (AutorecoveringConnection) connectionFactory.newConnection();
        } catch (IOException e) {
            log.error("inti rabbitMQ connection error",e);
            throw new RabbitmqInitException("inti rabbitMQ connection error");
        } catch (TimeoutException e) {
            log.error("inti rabbitMQ connection error",e);
            throw new RabbitmqInitException("inti rabbitMQ connection error");
        }
        // Logs the broker's reason for blocking this connection and rethrows it as an IOException;
        // unblocking is ignored.
        connection.addBlockedListener(new BlockedListener() {
            @Override
            public void handleBlocked(String reason) throws IOException {
                log.error(reason);
                throw new IOException(reason);
            }

            @Override
            public void handleUnblocked() throws IOException {
            }
        });
        // Logs why the connection shut down; any reconnect is left to the client's automatic
        // recovery.
        connection.addShutdownListener(new ShutdownListener() {
            @Override
            public void shutdownCompleted(ShutdownSignalException cause) {
                log.error(cause.getMessage());
            }
        });
        // Logs when recovery starts and, once it finishes, the recovered connection's new local
        // address and port.
        connection.addRecoveryListener(new RecoveryListener() {
            @Override
            public void handleRecovery(Recoverable recoverable) {
                log.info("Connection handleRecovery method is called");
                AutorecoveringConnection recoveredConnection =(AutorecoveringConnection)recoverable;
                String recoveredLocalAddress = recoveredConnection.getLocalAddress()
                        + ":" + recoveredConnection.getLocalPort();
                log.info("The recovered connection's local address is:"+recoveredLocalAddress);
            }
            @Override
            public void handleRecoveryStarted(Recoverable recoverable) {

                log.info("Connection handleRecoveryStarted method is called");
            }
        });
        return connection;
    }

    /**
     * Returns null for a null connection, so callers must check the result; the channel cast
     * succeeds only on an auto-recovering connection.
     */
    public static AutorecoveringChannel getChannel(Connection connection) throws IOException {
        if (connection == null){
            return null;
        }
        AutorecoveringChannel channel = (AutorecoveringChannel) connection.createChannel();
        channel.addShutdownListener(
                new ShutdownListener() {
                    @Override
                    public void shutdownCompleted(ShutdownSignalException cause) {
                        log.error(cause.getMessage());
                    }
                }
        );
        channel.addRecoveryListener(new RecoveryListener() {
            @Override
            public void handleRecovery(Recoverable recoverable) {
                log.info("Channel handleRecovery method is called");
                AutorecoveringChannel recoveryChannel = (AutorecoveringChannel)recoverable;
                log.info("The recovered Channel's number is:"
                        + recoveryChannel.getChannelNumber());
            }

            @Override
            public void handleRecoveryStarted(Recoverable recoverable) {
                log.info("Channel handleRecoveryStarted method is called");
            }
        });
        return channel;
    }

    /**
     * Closes the channel before the connection, since closing a connection already closes its
     * channels and a later channel close would fail; if closing the channel throws, the connection
     * stays open.
     */
    public void close(Connection connection,Channel channel) throws IOException, TimeoutException {
       close(channel);
       close(connection);
    }

    /**
     * A null connection or channel is skipped.
     */
    public void close(Connection connection) throws IOException {
        if (connection != null){
            connection.close();
        }
    }

    public void close(Channel channel) throws IOException, TimeoutException {
        if (channel != null){
            channel.close();
        }
    }


    /**
     * Declares a durable exchange and a durable, non-exclusive, non-auto-delete queue before
     * binding, because a bind to a missing exchange or queue fails. The broker refuses a
     * redeclaration whose settings differ from the existing ones, and any IOException becomes
     * BindingQueueException with code 2102.
     */
    public void bindQueue(Channel channel,String exchange, String type, String queue, String routingKey){
        try {
            // 1. 声明一个交换机
            channel.exchangeDeclare(exchange, type, true);
            // 2. 声明一个队列
            channel.queueDeclare(queue, true, false, false, null);
            // 3. 绑定队列到交换机
            channel.queueBind(queue, exchange, routingKey);
        } catch (IOException e) {
            log.error("bind queue error",e);
            throw new BindingQueueException("bind queue error");
        }
    }


    /**
     * Any failure while connecting becomes RabbitmqInitException with code 2101, and a connection
     * already opened is closed. Only the channel is returned, and its connection is reached
     * through channel.getConnection().
     */
    public static Channel getChannelInstance(String host, int port, String virtualHost, String user, String passwd){
        // If getConnection fails, connection is still null and nothing is aborted; abort swallows
        // its own errors, so the original failure is the one logged.
        ConnectionFactory connectionFactory = getConnectionFactory(host, port, virtualHost, user, passwd);
        Connection connection = null;
        try {
            connection  = getConnection(connectionFactory);
            return getChannel(connection);
        } catch (Exception e) {
            log.error("init rabbitMQ error",e);
            if (connection != null) {
                connection.abort();
            }
            throw new RabbitmqInitException("init rabbitMQ error");
        }

    }

}
