/*
 * Checks how NodeParserService turns an ApiDto and a value pool into an AgentClient, a folded
 * input map and a flattened output map. Inputs fill headers, path variables, query parameters and
 * a nested body from pool paths. A DATE attribute converts dates with the api's date format, but
 * in opposite directions for the client body and for builderInputs. Missing methods, urls,
 * templates or data give null clients or empty maps. The static helpers api, raw and map build the
 * fixtures for both tests.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.parser.model.ValueType;
import com.pelrirex.bpm.commons.service.parser.NodeParserService;
import com.pelrirex.bpm.commons.service.parser.dto.ApiDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

/**
 * NodeParserService builds an AgentClient, inputs and outputs from an ApiDto and a pool.
 */
class NodeParserServiceTest extends IntegrationTest {

    @Autowired
    private NodeParserService nodeParserService;

    private final Map<String, Object> pool = new HashMap<>();

    {
        // The order is a JSON string with an ISO timestamp (at) and a compact day (day), so both
        // directions of date conversion have input.
        pool.put("order", "{\"id\":7,\"tags\":[\"a\",\"b\"],\"items\":[{\"name\":\"pen\"}],"
                + "\"at\":\"2024-01-31T12:00:00.000+0000\",\"day\":\"20240131\"}");
        pool.put("user", "alice");
    }

    @Test
    void builderAgentClientFillsEachConfiguredPartFromThePool() {
        ApiDto.Request inputs = new ApiDto.Request();
        inputs.setHeaders(Collections.singletonList(raw("user", "x-user", null)));
        inputs.setPathVariables(Collections.singletonList(raw("order.id", "id", null)));
        inputs.setParameters(Collections.singletonList(raw("order.tags", "tags", null)));
        inputs.setBody(Arrays.asList(raw("order.items[0].name", "item.name", null), raw("order.at", "item.day", ValueType.DATE)));
        ApiDto api = api(SupportMethod.POST, "http://127.0.0.1:1/orders/{id}", "yyyy-MM-dd");
        api.setInputs(inputs);

        AgentClient<?> client = nodeParserService.builderAgentClient(api, pool);
        // The url keeps its {id} placeholder, and the value waits in the path variables map.
        assertThat(client.getUrl()).isEqualTo("http://127.0.0.1:1/orders/{id}");
        assertThat(client.getHttpMethod()).isEqualTo(SupportMethod.POST);
        assertThat(client.getHeaders()).containsOnly(entry("x-user", "alice"));
        // The JSON number 7 becomes the string "7".
        assertThat(client.getPathVariables()).containsOnly(entry("id", "7"));
        // A list value is written as JSON text, not as repeated parameters.
        assertThat(client.getParameters()).containsOnly(entry("tags", "[\"a\",\"b\"]"));
        // The pool's ISO date goes out in the api's date format.
        assertThat(client.getBody()).isEqualTo(map("item", map("name", "pen", "day", "2024-01-31")));
        // Only its presence is checked here.
        assertThat(client.getParameterTypeReference()).isNotNull();

        // Without a date format the date is left as it is; parts not configured stay unset.
        api.setDateFormat(null);
        // Without a date format the ISO text goes into the body unchanged.
        assertThat(nodeParserService.builderAgentClient(api, pool).getBody())
                .isEqualTo(map("item", map("name", "pen", "day", "2024-01-31T12:00:00.000+0000")));
        api.setInputs(new ApiDto.Request());
        AgentClient<?> bare = nodeParserService.builderAgentClient(api, pool);
        // With an empty Request the headers come back as an empty map, while the path variables,
        // parameters and body stay null.
        assertThat(bare.getHeaders()).isEmpty();
        assertThat(bare.getPathVariables()).isNull();
        assertThat(bare.getParameters()).isNull();
        assertThat(bare.getBody()).isNull();

        // No client without a method or a url.
        assertThat(nodeParserService.builderAgentClient(api(null, "http://127.0.0.1:1/x", null), pool)).isNull();
        assertThat(nodeParserService.builderAgentClient(api(SupportMethod.GET, " ", null), pool)).isNull();
        assertThat(nodeParserService.builderAgentClient(null, pool)).isNull();
    }

    @Test
    void builderInputsFoldsAndBuilderOutputsFlattens() {
        ApiDto api = api(SupportMethod.GET, "http://127.0.0.1:1/x", "yyyyMMdd");
        ApiDto.Request inputs = new ApiDto.Request();
        // order.day is "20240131", which fits the api's yyyyMMdd format, so builderInputs can read
        // it as a date.
        inputs.setBody(Arrays.asList(raw("order.id", "o.id", null), raw("order.day", "o.day", ValueType.DATE)));
        api.setInputs(inputs);
        ApiDto.Response outputs = new ApiDto.Response();
        outputs.setBody(Arrays.asList(raw("data.items[0].name", "result.name", null), raw("code", "result.code", null)));
        api.setOutputs(outputs);

        Map<String, Object> in = nodeParserService.builderInputs(api, pool);
        // The targets o.id and o.day fold under the single key "o".
        assertThat(in).containsOnlyKeys("o");
        // Here the api's format is read and the ISO format written.
        assertThat((Map<String, Object>) in.get("o"))
                .containsEntry("id", 7)
                .hasEntrySatisfying("day", day -> assertThat((String) day).startsWith("2024-01-31T00:00:00.000"));

        // The reply nests data.items[0].name, so the output path has to go through a map, a list
        // and another map.
        Map<String, Object> response = new HashMap<>();
        response.put("code", 0);
        response.put("data", map("items", Collections.singletonList(map("name", "pen"))));
        // Outputs stay flat: "result.name" is kept as a literal key, unlike the inputs above.
        assertThat(nodeParserService.builderOutputs(api, response))
                .containsOnly(entry("result.name", "pen"), entry("result.code", 0));

        // Missing templates or data give empty maps.
        assertThat(nodeParserService.builderInputs(api, null)).isEmpty();
        assertThat(nodeParserService.builderOutputs(api, null)).isEmpty();
        assertThat(nodeParserService.builderInputs(null, pool)).isEmpty();
        assertThat(nodeParserService.builderOutputs(null, response)).isEmpty();
        api.setInputs(null);
        api.setOutputs(null);
        assertThat(nodeParserService.builderInputs(api, pool)).isEmpty();
        assertThat(nodeParserService.builderOutputs(api, response)).isEmpty();
    }

    /**
     * A null date format leaves dates unconverted, as the first test shows.
     */
    private static ApiDto api(SupportMethod method, String url, String dateFormat) {
        ApiDto api = new ApiDto();
        api.setMethod(method);
        api.setUrl(url);
        api.setDateFormat(dateFormat);
        return api;
    }

    private static Raw raw(String source, String target, ValueType type) {
        Raw raw = new Raw();
        raw.setSource(source);
        raw.setTarget(target);
        // The attribute is set only when a type is given, so a plain mapping has no attribute at
        // all.
        if (null != type) {
            Raw.Attribute attribute = new Raw.Attribute();
            attribute.setType(type);
            raw.setAttribute(attribute);
        }
        return raw;
    }

    /**
     * Reads the arguments as key/value pairs: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
