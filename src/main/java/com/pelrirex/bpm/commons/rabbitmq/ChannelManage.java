/*
 * Keeps RabbitMQ channels in three concurrent maps, so that callers can find a channel by queue
 * name, by an "exchange-routingKey" key, or by the virtual host registered last. The queue and
 * routing-key maps are filled together by one addChannel overload, and the virtual-host map by the
 * other.
 */
package com.pelrirex.bpm.commons.rabbitmq;

import com.google.common.collect.Maps;
import com.rabbitmq.client.Channel;

import java.util.Map;

/**
 * 信道集合
 */
public class ChannelManage {
    private Map<String, Channel> queueMap = Maps.newConcurrentMap();
    private Map<String, Channel> routingKeyMap = Maps.newConcurrentMap();
    private Map<String, Channel> vHostMap = Maps.newConcurrentMap();
    /**
     * Each virtual-host addChannel call overwrites this, and it stays null until the first one, so
     * getChannelByVHost returns null before then.
     */
    private String currentVhost;

    public Channel getChannel(String queueName){
        return queueMap.get(queueName);
    }

    public Channel getChannel(String exchange, String routingKey){
        return routingKeyMap.get(exchange + "-" + routingKey);
    }

    public Channel getChannelByVHost(){
        if(currentVhost == null){
            return null;
        }
        return vHostMap.get(currentVhost);
    }

    public void addChannel(RabbitmqChannelProperties properties, Channel channel){
        queueMap.put(properties.getQueue(), channel);
        // The key joins exchange and routing key with a hyphen, so exchange "orders" with routing
        // key "created" is stored under "orders-created".
        routingKeyMap.put(properties.getExchange() + "-" + properties.getRoutingKey(), channel);
    }

    public void addChannel(RabbitmqProperties properties, Channel channel){
        currentVhost = properties.getVirtualHost();
        vHostMap.put(properties.getVirtualHost(), channel);
    }
}
