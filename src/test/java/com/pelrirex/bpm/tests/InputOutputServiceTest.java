/*
 * Drives InputOutputService with api descriptions whose input templates map values from a pool to
 * headers, path variables, query parameters and a JSON body, and whose output templates map reply
 * fields to flat keys. Some tests store an api_info row under a random relation id and let the
 * service read it back. The others build an ApiDto directly. Where a call goes out, MockWebServer
 * receives it and the recorded request is checked. The token header comes from the user-center
 * server. JUnit creates a new instance for each test, so every test gets its own server, relation
 * id and pool, and stop() removes that test's rows even when the test fails.
 */
package com.pelrirex.bpm.tests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.service.core.ApiInfoService;
import com.pelrirex.bpm.commons.service.core.InputOutputService;
import com.pelrirex.bpm.commons.service.parser.dto.ApiDto;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.support.dto.rsp.VoidBpmRspDto;
import com.pelrirex.bpm.commons.utils.exception.CommonException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

/**
 * InputOutputService with a stored api_info row, MockWebServer as the called api and the
 * user-center stand-in giving the token.
 */
class InputOutputServiceTest extends IntegrationTest {

    /**
     * Sources are paths into the pool, with dots and list indexes. Body targets with dots become
     * nested objects: item.name gives {"item":{"name":"pen"}}.
     */
    private static final String INPUTS = "{\"headers\":[{\"source\":\"user\",\"target\":\"x-user\"}],"
            + "\"pathVariables\":[{\"source\":\"order.id\",\"target\":\"id\"}],"
            + "\"parameters\":[{\"source\":\"order.id\",\"target\":\"orderId\"}],"
            + "\"body\":[{\"source\":\"order.items[0].name\",\"target\":\"item.name\"},{\"source\":\"user\",\"target\":\"by\"}]}";

    /**
     * Output targets stay flat keys that contain the dot, as the response assertions show with
     * "out.state".
     */
    private static final String OUTPUTS = "{\"body\":[{\"source\":\"result.state\",\"target\":\"out.state\"},"
            + "{\"source\":\"code\",\"target\":\"out.code\"}]}";

    @Autowired
    private InputOutputService inputOutputService;

    @Autowired
    private ApiInfoService apiInfoService;

    private final MockWebServer server = new MockWebServer();

    /**
     * A random value between 2^40 and 2^60 keeps this instance's rows apart from rows of other
     * tests or earlier runs, and stop() deletes by it.
     */
    private final long relation = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 60);

    private final Map<String, Object> pool = new HashMap<>();

    {
        // The order is held as a JSON string, yet paths such as order.id still resolve into it. In
        // this pool order.id gives 7 and order.items[0].name gives pen.
        pool.put("order", "{\"id\":7,\"items\":[{\"name\":\"pen\"}]}");
        pool.put("user", "alice");
    }

    @BeforeEach
    void start() throws IOException {
        server.start();
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
        // Rows are deleted after every test, including the test that inserts a row without making
        // a call.
        apiInfoService.delete(relation);
    }

    @Test
    void storedApiIsCalledAsExternalTaskWithItsHeadersAndToken() throws Exception {
        // server.url("/") ends in a slash, so "orders/{id}" follows it directly, and {id} is
        // filled from the path variable template.
        apiInfoService.insert(row("task", SupportMethod.POST, server.url("/").toString() + "orders/{id}"));
        // One response is queued for the single call that the external task makes.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"code\":0,\"message\":\"success\"}"));

        AgentClient<DataResult<VoidBpmRspDto>> client = inputOutputService.generateExternalAgentClient(relation, "task", pool);
        // A reply with code 0 makes callExternalTask return true.
        assertThat(inputOutputService.callExternalTask(client, "task-1", "bk-1", BpmTaskType.EXTERNAL_TASK)).isTrue();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertThat(request.getMethod()).isEqualTo("POST");
        // order.id = 7 fills both the path placeholder and the orderId query parameter.
        assertThat(request.getPath()).isEqualTo("/orders/7?orderId=7");
        assertThat(request.getHeader("x-user")).isEqualTo("alice");
        // taskInstanceId, businessKey and taskType come from the call's arguments, not from the
        // templates.
        assertThat(request.getHeader("taskInstanceId")).isEqualTo("task-1");
        assertThat(request.getHeader("businessKey")).isEqualTo("bk-1");
        // For an external task the header carries the enum name, while the trigger test below sees
        // "2" for MICRO_FLOW_TASK.
        assertThat(request.getHeader("taskType")).isEqualTo("EXTERNAL_TASK");
        assertThat(request.getHeader("x-app-token")).startsWith("token-");
        ObjectMapper json = new ObjectMapper();
        // Comparing JSON trees keeps the check free of key order in the body.
        assertThat(json.readTree(request.getBody().readUtf8())).isEqualTo(json.readTree("{\"item\":{\"name\":\"pen\"},\"by\":\"alice\"}"));
    }

    @Test
    void triggerIsSentWithTriggerHeadersAndAFailureIsOnlyLogged() throws Exception {
        // This ApiDto is not stored; it has only a path variable template, so no headers,
        // parameters or body are mapped from the pool.
        ApiDto api = new ApiDto();
        api.setMethod(SupportMethod.PUT);
        api.setUrl(server.url("/").toString() + "hooks/{id}");
        api.setTaskType(BpmTaskType.MICRO_FLOW_TASK);
        Raw id = new Raw();
        id.setSource("order.id");
        id.setTarget("id");
        api.setInputs(new ApiDto.Request());
        api.getInputs().setPathVariables(Collections.singletonList(id));
        // The api answers 500, yet callTrigger still returns true below, because a failed trigger
        // is only logged.
        server.enqueue(new MockResponse().setResponseCode(500));

        assertThat(inputOutputService.callTrigger(api, "bpm-9", "bk-9", false, pool)).isTrue();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertThat(request.getMethod()).isEqualTo("PUT");
        // Only the path variable is mapped, so no query string follows /hooks/7.
        assertThat(request.getPath()).isEqualTo("/hooks/7");
        assertThat(request.getHeader("bpmId")).isEqualTo("bpm-9");
        assertThat(request.getHeader("businessKey")).isEqualTo("bk-9");
        // Here taskType is sent as "2", not as the enum name.
        assertThat(request.getHeader("taskType")).isEqualTo("2");
        assertThat(request.getHeader("x-app-token")).startsWith("token-");

        // No api, no call.
        assertThat(inputOutputService.callTrigger(null, "bpm-9", "bk-9", false, pool)).isTrue();
        // A request count that stays at 1 shows that the null api sent nothing.
        assertThat(server.getRequestCount()).isEqualTo(1);
    }

    @Test
    void inputsAndResponsesMapTheStoredTemplates() {
        // Port 1 is never called: generateInputs and both response overloads only map values and
        // make no request.
        ApiInfoWithBLOBs row = row("node", SupportMethod.GET, "http://127.0.0.1:1/x");
        apiInfoService.insert(row);
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 0);
        reply.put("result", Collections.singletonMap("state", "done"));

        Map<String, Object> item = Collections.singletonMap("name", "pen");
        // generateInputs maps only the body template: the header, path and parameter templates add
        // nothing, and item.name is folded into a nested map.
        assertThat(inputOutputService.generateInputs(row, pool)).containsOnly(entry("item", item), entry("by", "alice"));
        assertThat(inputOutputService.response(row, reply)).containsOnly(entry("out.state", "done"), entry("out.code", 0));
        // This overload finds the stored row by relation id and node id and then maps it like the
        // row overload.
        assertThat(inputOutputService.response(relation, "node", reply)).containsOnly(entry("out.state", "done"), entry("out.code", 0));

        row.setInputs(null);
        row.setOutputs(null);
        // With null templates the service returns null, whereas NodeParserService returns empty
        // maps in the same case.
        assertThat(inputOutputService.generateInputs(row, pool)).isNull();
        assertThat(inputOutputService.response(row, reply)).isNull();

        // An unknown row is EMPTY_RESULT_ERROR.
        assertThatThrownBy(() -> inputOutputService.generateExternalAgentClient(relation, "unknown", pool))
                .isInstanceOf(CommonException.class).extracting("code").isEqualTo(8003);
        // Both lookups by an unknown node id throw instead of returning null.
        assertThatThrownBy(() -> inputOutputService.response(relation, "unknown", reply))
                .isInstanceOf(CommonException.class).extracting("code").isEqualTo(8003);
    }

    /**
     * Builds a row under this instance's relation id with both templates, version 1 and task type
     * EXTERNAL_TASK. Only the node id, method and url vary.
     */
    private ApiInfoWithBLOBs row(String nodeId, SupportMethod method, String url) {
        ApiInfoWithBLOBs row = new ApiInfoWithBLOBs();
        row.setRelationId(relation);
        row.setNodeId(nodeId);
        row.setMethod(method);
        row.setUrl(url);
        row.setTaskType(BpmTaskType.EXTERNAL_TASK);
        row.setCurrentVersion(1);
        row.setInputs(INPUTS);
        row.setOutputs(OUTPUTS);
        return row;
    }
}
