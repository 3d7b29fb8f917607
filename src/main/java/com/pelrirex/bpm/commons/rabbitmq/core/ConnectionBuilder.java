/*
 * Opens a connection from a given ConnectionFactory and attaches listeners for broker blocking,
 * shutdown and automatic recovery before returning it. The connectionFactory setter must be called
 * first. The factory must have automatic recovery on, as ConnectionFactoryBuilder sets it, because
 * the result is cast to an auto-recovering connection.
 */
package com.pelrirex.bpm.commons.rabbitmq.core;

import com.rabbitmq.client.BlockedListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.impl.recovery.AutorecoveringConnection;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建Connection
 */
public class ConnectionBuilder {

	private static final Logger log = LoggerFactory.getLogger(ConnectionBuilder.class);

    private ConnectionFactory connectionFactory;

    public ConnectionBuilder connectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
        return this;
    }

    public Connection build() throws IOException, TimeoutException {
        // A factory without automatic recovery returns a plain connection, and this cast then
        // throws ClassCastException.
        AutorecoveringConnection connection = (AutorecoveringConnection) connectionFactory.newConnection();
        //填充ConnectionBlockListener,作用是当Broker因为内存或是磁盘原因阻塞，并阻塞客户端的publish行为时
        //客户端可以收到阻塞/解阻塞通知
        connection.addBlockedListener(new BlockedListener() {
            // Called when the broker is low on memory or disk and stops accepting publishes;
            // reason is the text the broker sends.
            @Override
            public void handleBlocked(String reason) throws IOException {
                /**
                 * log的打印
                 * 和异常的打印
                 */
                log.warn(reason);
                // The reason is both logged and rethrown as an IOException from inside the
                // client's callback.
                throw new  IOException(reason);
            }
            @Override
            public void handleUnblocked() throws IOException {
            }
        });

        // Logs the cause whether the connection was closed by the application or lost.
        connection.addShutdownListener(new ShutdownListener() {
            public void shutdownCompleted(ShutdownSignalException cause) {
                log.info(cause.getMessage());
            }
        });

        //填充ConnectionRecoveryListener,作用是如果连接恢复，客户端可以收到一个连接恢复通知
        connection.addRecoveryListener(new RecoveryListener() {
            @Override
            public void handleRecovery(Recoverable recoverable) {
                log.info("Connection handleRecovery method is called");
                // Local address and port are read after recovery because the reconnected socket
                // can use a different local port than before.
                AutorecoveringConnection recoveredConnection = (AutorecoveringConnection) recoverable;
                String recoveredLocalAddress = recoveredConnection.getLocalAddress()+":"+recoveredConnection.getLocalPort();
                log.info("The recovered connection's local address is:" + recoveredLocalAddress);
            }

            @Override
            public void handleRecoveryStarted(Recoverable recoverable) {
                log.info("Connection handleRecoveryStarted method is called");
            }
        });

        return connection;
    }
}
