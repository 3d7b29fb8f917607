/*
 * Publishes and consumes RabbitMQ messages through channels kept in a ChannelManage. Each
 * name-based method first looks up a channel by queue name or by "exchange-routingKey", falls back
 * to the virtual-host channel, and then delegates to its overload that takes a Channel. Publishers
 * are cached per "exchange-routingKey" key. Consumers come in four forms: a caller-supplied
 * Consumer, raw bytes put into a BlockingQueue, deserialized objects put into a BlockingQueue, and
 * a ConsumerExecutor callback that is always acknowledged manually.
 */
package com.pelrirex.bpm.commons.rabbitmq;

import com.google.common.collect.Maps;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.pelrirex.bpm.commons.rabbitmq.core.Publisher;
import com.pelrirex.bpm.commons.rabbitmq.core.consumer.ConsumerExecutor;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqConsumerException;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqPublisherException;
import com.pelrirex.bpm.commons.rabbitmq.serializable.Serializable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitmqTemplate {
    private final static Logger log = LoggerFactory.getLogger(RabbitmqTemplate.class);

    private ChannelManage channelManage;
    /**
     * Keyed by "exchange-routingKey". The first publish for a key creates the Publisher with the
     * channel passed at that time, and later calls for the same key reuse it, whatever channel
     * they pass.
     */
    private Map<String, Publisher> publisherMap = Maps.newConcurrentMap();

    public RabbitmqTemplate(ChannelManage channelManage) {
        this.channelManage = channelManage;
    }

    /**
     * Lookup order is the channel registered for this exchange and routing key, then the
     * virtual-host channel. If neither exists, the method throws.
     */
    public boolean publish(String exchange, String routingKey, byte[] bytes){
        Channel channel = channelManage.getChannel(exchange, routingKey);
        if(channel == null){
            channel = channelManage.getChannelByVHost();
            if(channel == null){
                // A missing channel is reported as RabbitmqConsumerException, even on this
                // publishing path.
                throw new RabbitmqConsumerException("channel is not exist.");
            }
        }
        return publish(channel, exchange, routingKey, bytes);
    }

    public boolean publish(Channel channel, String exchange, String routingKey, byte[] bytes){
        if(channel == null){
            throw new RabbitmqConsumerException("channel is not exist.");
        }

        String key = exchange + "-" + routingKey;
        // computeIfAbsent on the concurrent map means concurrent callers for the same key end up
        // sharing a single stored Publisher.
        Publisher publisher = publisherMap.computeIfAbsent(key, k -> new Publisher(channel));

        try {
            // An IOException from the publisher is logged and rethrown as the unchecked
            // RabbitmqPublisherException.
            return publisher.publish(exchange, routingKey, bytes);
        } catch (IOException e) {
            log.warn("publish fail, " + e.getMessage(), e);
            throw new RabbitmqPublisherException("publish fail, " + e.getMessage());
        }
    }

    /**
     * The object is serialized to bytes first and then routed through the name-based publish. An
     * IOException from serialization is converted the same way as a publish failure.
     */
    public  boolean publish(String exchangeName, String routingKey, Object obj, Serializable serializable){
        try {
            return publish(exchangeName, routingKey, serializable.serializable(obj));
        } catch (IOException e) {
            log.warn("publish fail, " + e.getMessage(), e);
            throw new RabbitmqPublisherException("publish fail, " + e.getMessage());
        }
    }

    /**
     * Acknowledgement is left entirely to the caller's Consumer. The template only resolves the
     * channel and registers the consumer.
     */
    public <T extends Consumer> void consumer(String queueName, boolean autoAck, T consumer){
        Channel channel = channelManage.getChannel(queueName);
        if(channel == null){
            channel = channelManage.getChannelByVHost();
            if(channel == null){
                throw new RabbitmqConsumerException("channel is not exist.");
            }
        }

        consumer(channel, queueName, autoAck, consumer);
    }

    public <T extends Consumer> void consumer(Channel channel, String queueName, boolean autoAck, T consumer){
        if(channel == null){
            throw new RabbitmqConsumerException("channel is not exist.");
        }

        try {
            // basicConsume only registers the consumer. Deliveries arrive later on the client's
            // dispatch threads.
            channel.basicConsume(queueName, autoAck, consumer);
        } catch (IOException e) {
            log.warn("consume fail, " + e.getMessage(), e);
            throw new RabbitmqConsumerException("consume fail, " + e.getMessage());
        }
    }

    public void consumer(String queueName, boolean autoAck, BlockingQueue<byte[]> queue){
        Channel channel = channelManage.getChannel(queueName);
        if(channel == null){
            channel = channelManage.getChannelByVHost();
            if(channel == null){
                throw new RabbitmqConsumerException("channel is not exist.");
            }
        }

        consumer(channel, queueName, autoAck, queue);
    }

    public void consumer(Channel channel, String queueName, boolean autoAck, BlockingQueue<byte[]> queue){
        if(channel == null){
            throw new RabbitmqConsumerException("channel is not exist.");
        }

        try {
            // put blocks while a bounded queue is full, and that holds up further deliveries on
            // this channel. When autoAck is false, a delivery is acknowledged once it is in the
            // queue.
            channel.basicConsume(queueName, autoAck, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    // DefaultConsumer.handleDelivery does nothing, so this call has no effect on
                    // the delivery.
                    super.handleDelivery(consumerTag, envelope, properties, body);
                    try {
                        queue.put(body);
                        if(!autoAck){
                            channel.basicAck(envelope.getDeliveryTag(), false);
                        }
                    }catch (Exception e){
                        if(!autoAck){
                            channel.basicNack(envelope.getDeliveryTag(), false, false);
                        }
                        log.warn(e.getMessage(), e);
                    }
                }
            });
        } catch (IOException e) {
            log.warn("consume fail, " + e.getMessage(), e);
            throw new RabbitmqConsumerException("consume fail, " + e.getMessage());
        }
    }

    /**
     * Deserializing variant: each body is converted by serializable before it is queued. It uses
     * the same channel lookup and ack rules as the byte-queue version.
     */
    public <T> void consumer(String queueName, boolean autoAck, BlockingQueue<T> queue, Serializable<T> serializable){
        Channel channel = channelManage.getChannel(queueName);
        if(channel == null){
            channel = channelManage.getChannelByVHost();
            if(channel == null){
                throw new RabbitmqConsumerException("channel is not exist.");
            }
        }

        consumer(channel, queueName, autoAck, queue, serializable);
    }

    public <T> void consumer(Channel channel, String queueName, boolean autoAck, BlockingQueue<T> queue, Serializable<T> serializable){
        if(channel == null){
            throw new RabbitmqConsumerException("channel is not exist.");
        }

        try {
            channel.basicConsume(queueName, autoAck, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    super.handleDelivery(consumerTag, envelope, properties, body);
                    try {
                        // A body that fails to deserialize is logged and skipped, with no requeue.
                        // When autoAck is false, a delivery is acknowledged once it is in the queue.
                        queue.put(serializable.unSerializable(body));
                        if(!autoAck){
                            channel.basicAck(envelope.getDeliveryTag(), false);
                        }
                    }catch (Exception e){
                        if(!autoAck){
                            channel.basicNack(envelope.getDeliveryTag(), false, false);
                        }
                        log.warn(e.getMessage(), e);
                    }
                }
            });
        } catch (IOException e) {
            log.warn("consume fail, " + e.getMessage(), e);
            throw new RabbitmqConsumerException("consume fail, " + e.getMessage());
        }
    }

    /**
     * Callback variant: the executor runs once per delivery, and the autoAck flag is not offered
     * because acknowledgement is always manual.
     */
    public void consumer(String queueName, ConsumerExecutor consumeExecute){
        Channel channel = channelManage.getChannel(queueName);
        if(channel == null){
            channel = channelManage.getChannelByVHost();
            if(channel == null){
                throw new RabbitmqConsumerException("channel is not exist.");
            }
        }

        consumer(channel, queueName, consumeExecute);
    }

    public void consumer(Channel channel, String queueName, ConsumerExecutor consumeExecute){
        if(channel == null){
            throw new RabbitmqConsumerException("channel is not exist.");
        }

        try {
            // autoAck is fixed at false, so each delivery is settled by the ack or nack below.
            channel.basicConsume(queueName, false, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    super.handleDelivery(consumerTag, envelope, properties, body);
                    try {
                        consumeExecute.execute(consumerTag, envelope, properties, body);
                        // The ack is sent only after execute returns normally, so a message counts
                        // as done only once the callback has finished.
                        channel.basicAck(envelope.getDeliveryTag(), false);
                    }catch (Exception e){
                        // Any exception from execute nacks with requeue true, so the message
                        // returns to the queue. A message whose callback keeps throwing is
                        // delivered again each time.
                        channel.basicNack(envelope.getDeliveryTag(), false, true);
                        log.warn(e.getMessage(), e);
                    }
                }
            });
        } catch (IOException e) {
            log.warn("consume fail, " + e.getMessage(), e);
            throw new RabbitmqConsumerException("consume fail, " + e.getMessage());
        }
    }
}
