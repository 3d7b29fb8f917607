/*
 * Spring Boot configuration that, unless bpm.mq.enabled is set to false, builds a
 * ConnectionFactory from RabbitmqProperties, opens one Connection from it, creates channels on
 * that connection into a ChannelManage, and wraps the manager in a RabbitmqTemplate. Each bean
 * receives the previous one as a parameter, which fixes the order factory, connection, channel
 * manager, template. Any of these beans is skipped when the context already holds one of its type.
 * Channel creation has two modes: one channel per configured entry when autoBind is true and
 * entries exist, otherwise a single channel registered under the virtual host.
 */
package com.pelrirex.bpm.commons.rabbitmq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.pelrirex.bpm.commons.rabbitmq.core.ChannelBuilder;
import com.pelrirex.bpm.commons.rabbitmq.core.ConnectionBuilder;
import com.pelrirex.bpm.commons.rabbitmq.core.ConnectionFactoryBuilder;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqException;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqInitException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

@Configuration
@ConditionalOnClass({
        ConnectionFactory.class,
        Channel.class
})
@EnableConfigurationProperties(RabbitmqProperties.class)
@ConditionalOnProperty(prefix = "bpm.mq", value = "enabled", matchIfMissing = true)
public class RabbitmqAutoConfiguration {
    private final static Logger log = LoggerFactory.getLogger(RabbitmqAutoConfiguration.class);

    /**
     * 工厂
     */
    @Bean
    @ConditionalOnMissingBean(ConnectionFactory.class)
    public ConnectionFactory getConnectionFactory(@Autowired RabbitmqProperties properties) {
        // Host, password, port, user and virtual host are passed to the builder exactly as
        // configured, and no defaults are applied at this point.
        return new ConnectionFactoryBuilder()
                .host(properties.getHost())
                .passwd(properties.getPassword())
                .port(properties.getPort())
                .user(properties.getUser())
                .virtualHost(properties.getVirtualHost())
                .build();
    }

    /**
     * 连接
     */
    @Bean
    @ConditionalOnMissingBean(Connection.class)
    public Connection getConnection(@Autowired ConnectionFactory connectionFactory){
        // Any failure while connecting is logged and rethrown as RabbitmqException, keeping only
        // the message text, so the context fails to start without a connection.
        try {
            return new ConnectionBuilder()
                    .connectionFactory(connectionFactory)
                    .build();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            throw new RabbitmqException("create rabbit mq conection fail, " + e.getMessage());
        }
    }

    /**
     * 信道
     */
    @Bean
    @ConditionalOnMissingBean(ChannelManage.class)
    public ChannelManage getChannelManage(@Autowired RabbitmqProperties properties,
                                          @Autowired Connection connection){
        ChannelManage channelManage = new ChannelManage();
        // The per-entry mode needs a non-empty channel list and an autoBind that is Boolean true.
        // A null or false autoBind, or a null or empty list, leads to the single virtual-host
        // channel below.
        if(properties.getChannel() != null && !properties.getChannel().isEmpty() && properties.getAutoBind() != null && properties.getAutoBind()){
            for (RabbitmqChannelProperties rabbitmqChannelProperties : properties.getChannel()) {
                try{
                    ChannelBuilder.InitConfig config = new ChannelBuilder.InitConfig();

                    // The guard above already ensures autoBind is non-null and true in this
                    // branch, so true is what the config receives.
                    if(properties.getAutoBind() == null){
                        config.setAutoBind(false);
                    }else {
                        config.setAutoBind(properties.getAutoBind());
                    }

                    // Routing key and queue must be set on every entry. A null or empty value
                    // throws RabbitmqInitException and stops the building of any further entries.
                    if(StringUtils.isEmpty(rabbitmqChannelProperties.getRoutingKey())){
                        throw new RabbitmqInitException("routingkey is null.");
                    }else {
                        config.setRoutingKey(rabbitmqChannelProperties.getRoutingKey());
                    }

                    if(StringUtils.isEmpty(rabbitmqChannelProperties.getQueue())){
                        throw new RabbitmqInitException("queue name is null");
                    }else {
                        config.setQueue(rabbitmqChannelProperties.getQueue());
                    }

                    // Precedence for this flag and the two after it is the entry value, then the
                    // global value, then false. For example, an entry with autoDelete unset and a
                    // global autoDelete of true gives true.
                    if(rabbitmqChannelProperties.getAutoDelete() == null){
                        if(properties.getAutoDelete() == null){
                            config.setAutoDelete(false);
                        }else {
                            config.setAutoDelete(properties.getAutoDelete());
                        }
                    }else {
                        config.setAutoDelete(rabbitmqChannelProperties.getAutoDelete());
                    }

                    if(rabbitmqChannelProperties.getDurable() == null){
                        if(properties.getDurable() == null){
                            config.setDurable(false);
                        }else {
                            config.setDurable(properties.getDurable());
                        }
                    }else {
                        config.setDurable(rabbitmqChannelProperties.getDurable());
                    }

                    if(rabbitmqChannelProperties.getExclusive() == null){
                        if(properties.getExclusive() == null){
                            config.setExclusive(false);
                        }else {
                            config.setExclusive(properties.getExclusive());
                        }
                    }else {
                        config.setExclusive(rabbitmqChannelProperties.getExclusive());
                    }

                    // When the entry has no exchange, the global one is used. It is also written
                    // back into the entry, so that addChannel registers the channel under the
                    // resolved "exchange-routingKey" key and publish can find it by that name.
                    if(StringUtils.isEmpty(rabbitmqChannelProperties.getExchange())){
                        if(StringUtils.isEmpty(properties.getExchange())){
                            throw new RabbitmqInitException("exchange name is null");
                        }else {
                            config.setExchange(properties.getExchange());
                            rabbitmqChannelProperties.setExchange(properties.getExchange());
                        }
                    }else {
                        config.setExchange(rabbitmqChannelProperties.getExchange());
                    }

                    // Prefetch count follows the same entry, then global order, with 20 used when
                    // neither is set.
                    if(rabbitmqChannelProperties.getPrefetchCount() == null){
                        if(properties.getPrefetchCount() == null){
                            config.setPrefetchCount(20);
                        }else {
                            config.setPrefetchCount(properties.getPrefetchCount());
                        }
                    }else {
                        config.setPrefetchCount(rabbitmqChannelProperties.getPrefetchCount());
                    }

                    // The type name is uppercased before the ExchangeType lookup, so "direct"
                    // resolves to DIRECT. A name with no matching constant makes valueOf throw
                    // IllegalArgumentException. A global fallback is written back into the entry,
                    // as the exchange is.
                    if(StringUtils.isEmpty(rabbitmqChannelProperties.getType())){
                        if(StringUtils.isEmpty(properties.getType())){
                            throw new RabbitmqInitException("exchange type is null");
                        }else {
                            config.setType(ChannelBuilder.ExchangeType.valueOf(properties.getType().toUpperCase()));
                            rabbitmqChannelProperties.setType(properties.getType());
                        }
                    }else {
                        config.setType(ChannelBuilder.ExchangeType.valueOf(rabbitmqChannelProperties.getType().toUpperCase()));
                    }

                    // Every entry gets its own channel, all of them opened on the single shared
                    // connection.
                    Channel channel = new ChannelBuilder()
                            .connection(connection)
                            .initConfig(config)
                            .build();
                    // Registers the channel under both its queue name and its
                    // "exchange-routingKey" key.
                    channelManage.addChannel(rabbitmqChannelProperties, channel);
                } catch (IOException e) {
                    log.warn(e.getMessage(), e);
                    throw new RabbitmqException("create rabbit mq channel fail, " + e.getMessage());
                }
            }
        } else {
            // Fallback mode builds one channel with autoBind false and no queue, exchange, routing
            // key or type set. It takes only the global flags and the prefetch count.
            try {
                ChannelBuilder.InitConfig config = new ChannelBuilder.InitConfig();
                config.setAutoBind(false);

                if(properties.getAutoDelete() == null){
                    config.setAutoDelete(false);
                }else {
                    config.setAutoDelete(properties.getAutoDelete());
                }

                if(properties.getDurable() == null){
                    config.setDurable(false);
                }else {
                    config.setDurable(properties.getDurable());
                }

                // With no global prefetch count, 20 is used, the same default as the per-entry
                // mode.
                if(properties.getPrefetchCount() == null){
                    config.setPrefetchCount(20);
                }else {
                    config.setPrefetchCount(properties.getPrefetchCount());
                }

                if(properties.getExclusive() == null){
                    config.setExclusive(false);
                }else {
                    config.setExclusive(properties.getExclusive());
                }

                Channel channel = new ChannelBuilder()
                        .connection(connection)
                        .initConfig(config)
                        .build();
                // This channel is stored by virtual host only, so it serves every template lookup
                // that misses the queue and routing-key maps.
                channelManage.addChannel(properties, channel);
            } catch (IOException e) {
                log.warn(e.getMessage(), e);
                throw new RabbitmqException("create rabbit mq channel fail, " + e.getMessage());
            }
        }
        return channelManage;
    }

    /**
     * 模板
     */
    @Bean
    @ConditionalOnMissingBean(RabbitmqTemplate.class)
    public RabbitmqTemplate getRabbitmqTemplate(@Autowired ChannelManage channelManage){
        // The template holds the manager that was just built and resolves channels through it on
        // each call.
        return new RabbitmqTemplate(channelManage);
    }
}
