/*
 * Each test starts a fresh MockWebServer on a local port, queues canned replies, calls
 * AgentHandler.execute or Restty against it, and then checks both the decoded return value and the
 * requests the server recorded. Replies are served in the order they were enqueued, and
 * takeRequest hands requests back in arrival order, so the order of enqueue, execute and
 * takeRequest calls inside a test matters. The server is shut down after every test, so queued
 * replies and recorded requests never carry over to the next test.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.agent.config.AgentConfig;
import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.agent.exception.AgentErrorCode;
import com.pelrirex.bpm.commons.agent.exception.AgentException;
import com.pelrirex.bpm.commons.agent.handler.AgentHandler;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * AgentHandler.execute against a MockWebServer, its errors and retries, and the Restty
 * behaviour that the agent, the notice senders and the user-center adapters rest on.
 */
class AgentHandlerTest {

    /**
     * Recreated before each test, so each test starts with its own reply queue and a request count
     * of zero.
     */
    private MockWebServer server;

    /**
     * Scheme, host and port with no trailing path; tests append paths such as /orders or /x.
     */
    private String base;

    @BeforeEach
    void start() throws IOException {
        server = new MockWebServer();
        server.start();
        // The port is only known once start() has run, so base must be built after it.
        base = "http://127.0.0.1:" + server.getPort();
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    /**
     * MockResponse defaults to status 200, so this is a successful reply with a JSON Content-Type
     * and the given body.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void getFillsPathVariableAndParameterAndDecodesReply() throws InterruptedException {
        // The body has the DataResult shape (code, message, result), which the type reference
        // below decodes into DataResult<List<String>>.
        server.enqueue(json("{\"code\":0,\"message\":\"success\",\"result\":[\"a\",\"b\"]}"));
        // {id} is filled from pathVariables and parameters become the query string, so the server
        // sees /orders/42?status=open.
        AgentClient<DataResult<List<String>>> client =
                new AgentClient.AgentClientBuilder<DataResult<List<String>>>(base + "/orders/{id}", SupportMethod.GET)
                        .pathVariables(Collections.singletonMap("id", "42"))
                        .parameters(Collections.singletonMap("status", "open"))
                        .parameterTypeReference(new ParameterTypeReference<DataResult<List<String>>>() { })
                        .builder();

        // execute returns Object, so the cast is unchecked; it holds only because the type
        // reference names the same type.
        @SuppressWarnings("unchecked")
        DataResult<List<String>> result = (DataResult<List<String>>) AgentHandler.execute(client, new AgentConfig());

        assertThat(result.getCode()).isEqualTo(0);
        assertThat(result.getResult()).containsExactly("a", "b");
        RecordedRequest request = server.takeRequest();
        assertThat(request.getMethod()).isEqualTo("GET");
        assertThat(request.getPath()).isEqualTo("/orders/42?status=open");
    }

    @Test
    void postPutDeleteSendHeaderAndJsonBodyAndDropUntypedReply() throws InterruptedException {
        Map<String, String> header = Collections.singletonMap("x-app-token", "t1");
        Map<String, Object> body = Collections.singletonMap("amount", 7);

        // One reply is queued right before each call, so each call consumes the reply meant for
        // it.
        server.enqueue(json("{\"code\":0}"));
        // No type reference is set, and the test expects null back even though the server sent a
        // JSON body.
        Object posted = AgentHandler.execute(new AgentClient.AgentClientBuilder<Void>(base + "/orders", SupportMethod.POST)
                .headers(header).body(body).builder(), null);
        server.enqueue(json("{\"code\":0,\"result\":\"updated\"}"));
        Object put = AgentHandler.execute(new AgentClient.AgentClientBuilder<DataResult<String>>(base + "/orders/1", SupportMethod.PUT)
                .headers(header).body(body)
                .parameterTypeReference(new ParameterTypeReference<DataResult<String>>() { }).builder(), null);
        server.enqueue(json("{\"code\":0}"));
        // DELETE is sent with neither a header nor a body, so it is checked only for method and
        // path.
        Object deleted = AgentHandler.execute(new AgentClient.AgentClientBuilder<Void>(base + "/orders/1", SupportMethod.DELETE)
                .builder(), null);

        assertThat(posted).isNull();
        assertThat(((DataResult<?>) put).getResult()).isEqualTo("updated");
        assertThat(deleted).isNull();
        // The first two recorded requests are the POST and the PUT, in that order; each must carry
        // the header and the map serialized as {"amount":7}.
        for (String method : new String[]{"POST", "PUT"}) {
            RecordedRequest request = server.takeRequest();
            assertThat(request.getMethod()).isEqualTo(method);
            assertThat(request.getHeader("x-app-token")).isEqualTo("t1");
            assertThat(request.getHeader("Content-Type")).startsWith("application/json");
            assertThat(request.getBody().readUtf8()).isEqualTo("{\"amount\":7}");
        }
        RecordedRequest delete = server.takeRequest();
        assertThat(delete.getMethod()).isEqualTo("DELETE");
        assertThat(delete.getPath()).isEqualTo("/orders/1");
    }

    @Test
    void errorsCarryTheirAgentErrorCode() throws IOException {
        // A null client is rejected with AGENT_CLIENT_NOT_NULL, and no reply is queued because no
        // request is made.
        assertThatThrownBy(() -> AgentHandler.execute(null, null))
                .isInstanceOfSatisfying(AgentException.class,
                        e -> assertThat(e.getCode()).isEqualTo(AgentErrorCode.AGENT_CLIENT_NOT_NULL.status));
        // A client built with a null method fails with UN_SUPPORT_METHOD.
        assertThatThrownBy(() -> AgentHandler.execute(new AgentClient.AgentClientBuilder<Void>(base, null).builder(), null))
                .isInstanceOfSatisfying(AgentException.class,
                        e -> assertThat(e.getCode()).isEqualTo(AgentErrorCode.UN_SUPPORT_METHOD.status));

        // A 500 reply and, below, a refused connection both surface as the same
        // AGENT_CALL_EXTERNAL_ERROR code.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertThatThrownBy(() -> AgentHandler.execute(new AgentClient.AgentClientBuilder<Void>(base + "/x", SupportMethod.GET).builder(), null))
                .isInstanceOfSatisfying(AgentException.class,
                        e -> assertThat(e.getCode()).isEqualTo(AgentErrorCode.AGENT_CALL_EXTERNAL_ERROR.status));

        // After shutdown nothing listens on the port, so the next call cannot connect.
        server.shutdown();
        assertThatThrownBy(() -> AgentHandler.execute(new AgentClient.AgentClientBuilder<Void>(base + "/x", SupportMethod.GET).builder(), null))
                .isInstanceOfSatisfying(AgentException.class,
                        e -> assertThat(e.getCode()).isEqualTo(AgentErrorCode.AGENT_CALL_EXTERNAL_ERROR.status));
    }

    @Test
    void retriesMakeThatManyMoreTries() {
        // One client is reused for both calls, so the difference in tries comes only from the
        // AgentConfig passed to each call.
        AgentClient<Void> client = new AgentClient.AgentClientBuilder<Void>(base + "/flaky", SupportMethod.POST).builder();
        AgentConfig oneRetry = new AgentConfig();
        // retries counts extra tries, so a value of 1 allows up to 2 requests.
        oneRetry.setRetries(1);

        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(json("{}"));
        AgentHandler.execute(client, oneRetry);
        // The first try gets the 503, and the one retry gets the {} reply, so the call returns
        // without throwing after 2 requests.
        assertThat(server.getRequestCount()).isEqualTo(2);

        // With a default AgentConfig, the 503 is not retried: the call throws after one more
        // request (count 3), and the queued {} is left unused.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(json("{}"));
        assertThatThrownBy(() -> AgentHandler.execute(client, new AgentConfig())).isInstanceOf(AgentException.class);
        assertThat(server.getRequestCount()).isEqualTo(3);
    }

    @Test
    void resttySendsStringBodyAsIsAndHandsBackOpenResponse() throws Exception {
        server.enqueue(json("{\"code\":0}"));
        // The Response comes back still open, so try-with-resources closes it after the body is
        // read.
        try (Response response = Restty.create(base + "/notice", 3, 3, 3, 0)
                .addHeader("x-app-token", "t2")
                .addHeader("skipped", null)
                .addMediaType(Restty.jsonBody())
                .requestBody("{\"raw\":true}")
                .post()) {
            assertThat(response.body().string()).isEqualTo("{\"code\":0}");
        }
        RecordedRequest request = server.takeRequest();
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"raw\":true}");
        assertThat(request.getHeader("x-app-token")).isEqualTo("t2");
        // A header added with a null value is not sent at all.
        assertThat(request.getHeader("skipped")).isNull();

        server.enqueue(new MockResponse());
        // An empty 200 body decodes to null rather than throwing.
        assertThat(Restty.create(base, 3, 3, 3, 0).get(new ParameterTypeReference<DataResult<String>>() { })).isNull();

        // Here a malformed URL surfaces as a plain IOException, not as an AgentException.
        assertThatThrownBy(() -> Restty.create("not a url", 3, 3, 3, 0).getNoResponse()).isInstanceOf(IOException.class);
    }
}
