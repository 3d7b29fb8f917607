/*
 * Runs against a RabbitMQ broker on the local default port, using guest credentials. One admin
 * connection from the plain client serves the whole class: it declares helper queues, inspects
 * them, and deletes every queue and exchange a test named. The first test uses the template and
 * channel manager injected from the application context. The configuration tests start the
 * auto-configuration in an ApplicationContextRunner with extra properties, so each run builds its
 * own connection and channels, and these close when the run's lambda returns. Names get a kind and
 * a random UUID and are recorded for the after-each cleanup.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.rabbitmq.ChannelManage;
import com.pelrirex.bpm.commons.rabbitmq.RabbitmqAutoConfiguration;
import com.pelrirex.bpm.commons.rabbitmq.RabbitmqTemplate;
import com.pelrirex.bpm.commons.rabbitmq.core.consumer.ConsumerExecutor;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.BindingQueueException;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqConsumerException;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqException;
import com.pelrirex.bpm.commons.rabbitmq.exceptions.RabbitmqInitException;
import com.pelrirex.bpm.commons.rabbitmq.serializable.impl.StringSerializable;
import com.pelrirex.bpm.commons.rabbitmq.utils.RabbitMQUtil;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.GetResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * RabbitMQ. The first test runs through @EnableBpmCommons; the configuration variants run the
 * auto-configuration alone. Every queue and exchange gets a unique name and is deleted afterwards.
 */
class RabbitmqTest extends IntegrationTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 5672;

    /**
     * Opened once before all tests and closed after all of them, so no test may close it.
     */
    private static Connection admin;

    /**
     * Filled by queue() and exchange(). The cleanup walks every recorded name, whether or not the
     * test ever declared it.
     */
    private final List<String> queues = new ArrayList<>();
    private final List<String> exchanges = new ArrayList<>();

    /**
     * Base properties shared by the runner tests. withPropertyValues returns a new runner, so
     * properties one test adds never reach the next.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RabbitmqAutoConfiguration.class))
            .withPropertyValues("bpm.mq.host=" + HOST, "bpm.mq.port=" + PORT, "bpm.mq.user=guest",
                    "bpm.mq.password=guest", "bpm.mq.virtual-host=/");

    @Autowired
    private RabbitmqTemplate template;

    @Autowired
    private ChannelManage channelManage;

    @BeforeAll
    static void connect() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(HOST);
        factory.setPort(PORT);
        admin = factory.newConnection();
    }

    @AfterAll
    static void disconnect() throws IOException {
        admin.close();
    }

    @AfterEach
    void deleteQueuesAndExchanges() throws Exception {
        // One short-lived admin channel serves the whole cleanup, and try-with-resources closes
        // it.
        try (Channel channel = admin.createChannel()) {
            for (String queue : queues) {
                channel.queueDelete(queue);
            }
            for (String exchange : exchanges) {
                channel.exchangeDelete(exchange);
            }
        }
    }

    @Test
    void enableBpmCommonsPublishesToAConsumerOverTheVirtualHostChannel() throws Exception {
        String queue = declareQueue("startup");
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

        // The consumer is built with a null channel and only collects bodies, so it never calls
        // back into a channel.
        template.consumer(queue, true, new DefaultConsumer(null) {
            @Override
            public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                received.add(body);
            }
        });
        // Publishing to the default exchange with the queue name as routing key delivers the
        // message straight to the queue declared above.
        assertThat(template.publish("", queue, bytes("hello"))).isTrue();

        // poll returns null on timeout, so a lost delivery fails the comparison instead of
        // hanging.
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo(bytes("hello"));
        // Without a channel list there is one channel, registered for the virtual host only.
        assertThat(channelManage.getChannelByVHost()).isNotNull();
        assertThat(channelManage.getChannel(queue)).isNull();
    }

    @Test
    void channelListDeclaresAndBindsEachQueueAndRegistersItsChannel() throws Exception {
        String queue1 = queue("list1");
        String queue2 = queue("list2");
        String exchange1 = exchange("list1");
        String globalExchange = exchange("global");

        // auto-bind makes the library declare and bind each listed entry itself, so no queue is
        // declared beside it here.
        runner.withPropertyValues("bpm.mq.auto-bind=true", "bpm.mq.exchange=" + globalExchange, "bpm.mq.type=DIRECT",
                "bpm.mq.channel[0].queue=" + queue1, "bpm.mq.channel[0].exchange=" + exchange1,
                "bpm.mq.channel[0].routing-key=rk1", "bpm.mq.channel[0].type=direct",
                // The second entry takes exchange and type from the global settings.
                "bpm.mq.channel[1].queue=" + queue2, "bpm.mq.channel[1].routing-key=rk2").run(context -> {
            ChannelManage channels = context.getBean(ChannelManage.class);
            // A channel is found both by queue and by exchange plus routing key, and both lookups
            // give the same object. Each entry gets a channel of its own.
            assertThat(channels.getChannel(queue1)).isNotNull().isSameAs(channels.getChannel(exchange1, "rk1"));
            assertThat(channels.getChannel(queue2)).isNotNull().isSameAs(channels.getChannel(globalExchange, "rk2"))
                    .isNotSameAs(channels.getChannel(queue1));
            // Once a channel list is configured, no channel is registered for the virtual host.
            assertThat(channels.getChannelByVHost()).isNull();

            RabbitmqTemplate rabbit = context.getBean(RabbitmqTemplate.class);
            BlockingQueue<String> texts = new LinkedBlockingQueue<>();
            BlockingQueue<byte[]> raw = new LinkedBlockingQueue<>();
            // The text consumer decodes bodies with StringSerializable, while the raw consumer
            // hands them on as byte arrays.
            rabbit.consumer(queue1, true, texts, new StringSerializable());
            rabbit.consumer(queue2, true, raw);

            // The non-ASCII text checks that the string serialiser decodes with the same charset
            // it encodes with.
            rabbit.publish(exchange1, "rk1", "grüße", new StringSerializable());
            rabbit.publish(globalExchange, "rk2", bytes("raw"));

            assertThat(texts.poll(5, TimeUnit.SECONDS)).isEqualTo("grüße");
            assertThat(raw.poll(5, TimeUnit.SECONDS)).isEqualTo(bytes("raw"));
        });
    }

    @Test
    void consumerExecutorAcknowledgesSuccessAndRequeuesOnException() throws Exception {
        String queue = declareQueue("executor");
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // Throws only on the first delivery of "first". The broker marks the copy it sends again
        // as redelivered, and that copy passes, so seen records one failure and one retry.
        ConsumerExecutor executor = (tag, envelope, properties, body) -> {
            String text = new String(body, StandardCharsets.UTF_8);
            seen.add(envelope.isRedeliver() ? text + " again" : text);
            if ("first".equals(text) && !envelope.isRedeliver()) {
                throw new IllegalStateException("fails once");
            }
        };

        runner.run(context -> {
            RabbitmqTemplate rabbit = context.getBean(RabbitmqTemplate.class);
            rabbit.consumer(queue, executor);
            rabbit.publish("", queue, bytes("first"));
            assertThat(seen.poll(5, TimeUnit.SECONDS)).isEqualTo("first");
            assertThat(seen.poll(5, TimeUnit.SECONDS)).isEqualTo("first again");
            // Deliveries on a channel run one after another, so when "second" arrives the ack of
            // "first" has been sent.
            rabbit.publish("", queue, bytes("second"));
            assertThat(seen.poll(5, TimeUnit.SECONDS)).isEqualTo("second");
        });

        // Closing the context closed the connection, which puts unacknowledged messages back.
        try (Channel channel = admin.createChannel()) {
            // basicGet with auto-ack takes whatever is left, and null means the queue is empty.
            // The assertion allows an empty queue or any body except "first", which shows that the
            // retry of "first" was acknowledged.
            GetResponse left = channel.basicGet(queue, true);
            assertThat(left == null ? null : new String(left.getBody(), StandardCharsets.UTF_8)).isNotEqualTo("first");
        }
    }

    @Test
    void queueConsumersWithoutAutoAckAcknowledgeWhatTheyHandOn() throws Exception {
        String rawQueue = declareQueue("manual-raw");
        String textQueue = declareQueue("manual-text");
        // With a prefetch of one, a delivery left unacknowledged holds back the next.
        runner.withPropertyValues("bpm.mq.prefetch-count=1").run(context -> {
            RabbitmqTemplate rabbit = context.getBean(RabbitmqTemplate.class);
            BlockingQueue<byte[]> raw = new LinkedBlockingQueue<>();
            BlockingQueue<String> texts = new LinkedBlockingQueue<>();
            // With auto-ack off, these consumers must acknowledge each delivery after handing it
            // on. Otherwise prefetch 1 would keep "two" from arriving.
            rabbit.consumer(rawQueue, false, raw);
            rabbit.consumer(textQueue, false, texts, new StringSerializable());
            for (String text : new String[] {"one", "two"}) {
                rabbit.publish("", rawQueue, bytes(text));
                rabbit.publish("", textQueue, text, new StringSerializable());
            }
            assertThat(raw.poll(5, TimeUnit.SECONDS)).isEqualTo(bytes("one"));
            assertThat(raw.poll(5, TimeUnit.SECONDS)).isEqualTo(bytes("two"));
            assertThat(texts.poll(5, TimeUnit.SECONDS)).isEqualTo("one");
            assertThat(texts.poll(5, TimeUnit.SECONDS)).isEqualTo("two");
        });
    }

    @Test
    void badChannelEntriesOrAnUnknownVirtualHostStopStartup() {
        String queue = queue("bad");
        String exchange = exchange("bad");
        String c = "bpm.mq.channel[0].";
        // The map keeps the cases in insertion order. Each key is the exact root-cause message
        // expected when that property is left out of an otherwise complete entry, including the
        // first key's final period.
        Map<String, String[]> cases = new LinkedHashMap<>();
        cases.put("routingkey is null.", new String[] {c + "queue=" + queue, c + "exchange=" + exchange, c + "type=direct"});
        cases.put("queue name is null", new String[] {c + "routing-key=rk", c + "exchange=" + exchange, c + "type=direct"});
        cases.put("exchange name is null", new String[] {c + "queue=" + queue, c + "routing-key=rk", c + "type=direct"});
        cases.put("exchange type is null", new String[] {c + "queue=" + queue, c + "routing-key=rk", c + "exchange=" + exchange});
        // auto-bind is set in every run, and the context must then fail to start with a
        // RabbitmqInitException as root cause.
        cases.forEach((message, entry) -> runner.withPropertyValues("bpm.mq.auto-bind=true").withPropertyValues(entry)
                .run(context -> assertThat(context.getStartupFailure())
                        .hasRootCauseExactlyInstanceOf(RabbitmqInitException.class).hasRootCauseMessage(message)));

        // A random virtual-host name cannot exist on the broker, and connecting to it fails
        // startup with a RabbitmqException as root cause.
        runner.withPropertyValues("bpm.mq.virtual-host=/no-such-vhost-" + UUID.randomUUID())
                .run(context -> assertThat(context.getStartupFailure())
                        .hasRootCauseExactlyInstanceOf(RabbitmqException.class));
    }

    @Test
    void disabledLeavesRabbitmqOutAndAListWithoutAutoBindIsNotDeclared() throws Exception {
        // When disabled, the context still starts but has neither a connection bean nor a
        // template.
        runner.withPropertyValues("bpm.mq.enabled=false").run(context -> {
            assertThat(context).hasNotFailed();
            assertThat(context).doesNotHaveBean(Connection.class);
            assertThat(context).doesNotHaveBean(RabbitmqTemplate.class);
        });

        String queue = queue("unbound");
        String exchange = exchange("unbound");
        // Without auto-bind, the listed entry is neither declared nor registered under its queue,
        // and the virtual-host channel is registered instead.
        runner.withPropertyValues("bpm.mq.channel[0].queue=" + queue, "bpm.mq.channel[0].exchange=" + exchange,
                "bpm.mq.channel[0].routing-key=rk", "bpm.mq.channel[0].type=direct").run(context -> {
            ChannelManage channels = context.getBean(ChannelManage.class);
            assertThat(channels.getChannel(queue)).isNull();
            assertThat(channels.getChannelByVHost()).isNotNull();
        });
        Channel channel = admin.createChannel();
        // queueDeclarePassive fails with an IOException when the queue does not exist, which shows
        // that nothing declared it.
        assertThatThrownBy(() -> channel.queueDeclarePassive(queue)).isInstanceOf(IOException.class);
    }

    @Test
    void templateWithoutAnyChannelThrowsForEveryForm() {
        // A ChannelManage with nothing registered: every publish and consumer form finds no
        // channel and throws RabbitmqConsumerException.
        RabbitmqTemplate empty = new RabbitmqTemplate(new ChannelManage());
        String queue = "no-channel";

        assertThatThrownBy(() -> empty.publish("x", "rk", bytes("a"))).isInstanceOf(RabbitmqConsumerException.class);
        assertThatThrownBy(() -> empty.consumer(queue, true, new DefaultConsumer(null)))
                .isInstanceOf(RabbitmqConsumerException.class);
        assertThatThrownBy(() -> empty.consumer(queue, true, new LinkedBlockingQueue<byte[]>()))
                .isInstanceOf(RabbitmqConsumerException.class);
        assertThatThrownBy(() -> empty.consumer(queue, true, new LinkedBlockingQueue<String>(), new StringSerializable()))
                .isInstanceOf(RabbitmqConsumerException.class);
        assertThatThrownBy(() -> empty.consumer(queue, (tag, envelope, properties, body) -> { }))
                .isInstanceOf(RabbitmqConsumerException.class);
    }

    @Test
    void rabbitMqUtilBindsAQueueAndCloses() throws Exception {
        String queue = queue("util");
        String exchange = exchange("util");
        RabbitMQUtil util = new RabbitMQUtil();

        // Opens a connection of its own, separate from the admin connection and from any context.
        Channel channel = RabbitMQUtil.getChannelInstance(HOST, PORT, "/", "guest", "guest");
        util.bindQueue(channel, exchange, RabbitMQUtil.EXCHANGE_TYPE_DIRECT, queue, "rk");
        // Publisher confirms make waitForConfirmsOrDie block until the broker has taken the
        // message, so the basicGet right after it finds the message.
        channel.confirmSelect();
        channel.basicPublish(exchange, "rk", null, bytes("bound"));
        channel.waitForConfirmsOrDie(5000);
        assertThat(channel.basicGet(queue, true).getBody()).isEqualTo(bytes("bound"));

        Connection connection = channel.getConnection();
        // Closes both the channel and its connection, as the two isOpen checks confirm.
        util.close(connection, channel);
        assertThat(channel.isOpen()).isFalse();
        assertThat(connection.isOpen()).isFalse();
    }

    @Test
    void rabbitMqUtilReportsFailures() throws Exception {
        // A wrong password fails while connecting and is reported as RabbitmqInitException.
        assertThatThrownBy(() -> RabbitMQUtil.getChannelInstance(HOST, PORT, "/", "guest", "wrong"))
                .isInstanceOf(RabbitmqInitException.class);

        // bindQueue declares a durable queue; an existing non-durable one of that name is refused.
        String queue = declareQueue("refused");
        String exchange = exchange("refused");
        Channel channel = RabbitMQUtil.getChannelInstance(HOST, PORT, "/", "guest", "guest");
        try {
            assertThatThrownBy(() -> new RabbitMQUtil().bindQueue(channel, exchange, "direct", queue, "rk"))
                    .isInstanceOf(BindingQueueException.class);
        } finally {
            // Closing the connection also closes its channels. It runs in finally, so a failed
            // assertion does not leave the connection open.
            new RabbitMQUtil().close(channel.getConnection());
        }
    }

    private String queue(String kind) {
        // Only builds and records the name for cleanup; nothing is declared on the broker.
        String name = "bpm-test-q-" + kind + "-" + UUID.randomUUID();
        queues.add(name);
        return name;
    }

    private String exchange(String kind) {
        String name = "bpm-test-x-" + kind + "-" + UUID.randomUUID();
        exchanges.add(name);
        return name;
    }

    /** A non-durable queue declared beside the library, for the tests that do not let it declare one. */
    private String declareQueue(String kind) throws Exception {
        String name = queue(kind);
        try (Channel channel = admin.createChannel()) {
            // Non-durable, non-exclusive, not auto-deleted and without arguments, so the queue
            // outlives the admin channel and stays until the cleanup deletes it.
            channel.queueDeclare(name, false, false, false, null);
        }
        return name;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
