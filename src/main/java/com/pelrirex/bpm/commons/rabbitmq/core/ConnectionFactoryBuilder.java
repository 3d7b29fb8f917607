/*
 * Collects host, port, virtual host and credentials through fluent setters and turns them into a
 * RabbitMQ ConnectionFactory. build also switches on automatic connection and topology recovery
 * and a heartbeat. ConnectionBuilder needs this setting because it casts the resulting connections
 * to their auto-recovering type.
 */
package com.pelrirex.bpm.commons.rabbitmq.core;

import com.rabbitmq.client.ConnectionFactory;

/**
 * 创建ConnectionFactory
 */
public class ConnectionFactoryBuilder {

    /**
     * Fields left unset are passed to the factory as null or 0.
     */
    private String host;
    private int port;
    private String virtualHost;
    private String user;
    private String passwd;

    public ConnectionFactoryBuilder host(String host) {
        this.host = host;
        return this;
    }

    public ConnectionFactoryBuilder port(int port) {
        this.port = port;
        return this;
    }

    public ConnectionFactoryBuilder virtualHost(String virtualHost) {
        this.virtualHost = virtualHost;
        return this;
    }

    public ConnectionFactoryBuilder user(String user) {
        this.user = user;
        return this;
    }

    public ConnectionFactoryBuilder passwd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    /**
     * Each call returns a new factory, so changing this builder later does not affect factories it
     * already built.
     */
    public ConnectionFactory build() {
        ConnectionFactory connectionFactory = new ConnectionFactory();
        connectionFactory.setHost(host);
        connectionFactory.setPort(port);
        connectionFactory.setVirtualHost(virtualHost);
        connectionFactory.setUsername(user);
        connectionFactory.setPassword(passwd);
        //允许自动重连
        connectionFactory.setAutomaticRecoveryEnabled(true);
        // After reconnecting, the client also redeclares the exchanges, queues and bindings that
        // were declared on the connection's channels.
        connectionFactory.setTopologyRecoveryEnabled(true);
        //60s的心跳超时，超过这个设置时间，就会触发尝试重连
        connectionFactory.setRequestedHeartbeat(60);
        return connectionFactory;
    }
}
