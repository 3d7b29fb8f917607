/*
 * Turns an ApiDto template and a map of values into either a ready HTTP client or resolved input
 * and output maps. Each public method first builds a DateFormatter, but only when the DTO names a
 * non-blank date format other than BpmConstants.DEFAULT_DATE_FORMAT. It then hands the template's
 * Raw lists to the injected IWrapService through parserStringMaps and parser. Request-side methods
 * resolve against the variable pool, while builderOutputs uses the response data as the pool and
 * asks for flattened results.
 */
package com.pelrirex.bpm.commons.service.parser;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.parser.model.DateFormatter;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.parser.service.IWrapService;
import com.pelrirex.bpm.commons.service.callback.service.CallExternalService;
import com.pelrirex.bpm.commons.service.parser.dto.ApiDto;
import com.pelrirex.bpm.commons.support.common.BpmConstants;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.support.dto.rsp.VoidBpmRspDto;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NodeParserService {

    @Autowired
    private IWrapService iWrapService;

    @Autowired
    private CallExternalService callExternalService;

    /**
     * 构建可执行的api client
     * @param apiDto api模板dto
     * @param vPool 变量池
     * @return api client
     */
    public AgentClient<DataResult<VoidBpmRspDto>> builderAgentClient(ApiDto apiDto, Map<String, Object> vPool) {
        // A request needs both a method and a non-blank URL, so without them the caller gets null
        // instead of a client and must check for it.
        if (null == apiDto || null == apiDto.getMethod() || StringUtils.isBlank(apiDto.getUrl())) {
            return null;
        }
        // Stays null when the format is blank or equals the default, and that null is passed
        // through to the wrap service.
        DateFormatter dateFormatter = null;
        if (StringUtils.isNotBlank(apiDto.getDateFormat()) && !apiDto.getDateFormat().equals(
            BpmConstants.DEFAULT_DATE_FORMAT)) {
            // The default format goes first and the configured one second, the reverse order of
            // builderInputs and builderOutputs.
            dateFormatter = new DateFormatter(BpmConstants.DEFAULT_DATE_FORMAT, apiDto.getDateFormat());
        }
        // The empty anonymous subclass keeps DataResult<VoidBpmRspDto> in its generic superclass,
        // which erasure would otherwise drop.
        AgentClient.AgentClientBuilder<DataResult<VoidBpmRspDto>> agentClientBuilder = new AgentClient.AgentClientBuilder<DataResult<VoidBpmRspDto>>(
            apiDto.getUrl(), apiDto.getMethod())
            .parameterTypeReference(new ParameterTypeReference<DataResult<VoidBpmRspDto>>() {
            });

        // Each section is applied only when present. Headers, path variables and parameters become
        // string maps, while the body keeps object values unflattened.
        if (null != apiDto.getInputs()) {
            if (null != apiDto.getInputs().getHeaders()) {
                agentClientBuilder.headers(parserStringMaps(apiDto.getInputs().getHeaders(), vPool, dateFormatter));
            }
            if (null != apiDto.getInputs().getPathVariables()) {
                agentClientBuilder
                    .pathVariables(parserStringMaps(apiDto.getInputs().getPathVariables(), vPool, dateFormatter));
            }
            if (null != apiDto.getInputs().getParameters()) {
                agentClientBuilder
                    .parameters(parserStringMaps(apiDto.getInputs().getParameters(), vPool, dateFormatter));
            }
            if (null != apiDto.getInputs().getBody()) {
                agentClientBuilder.body(parser(apiDto.getInputs().getBody(), vPool, dateFormatter, false));
            }
        }
        return agentClientBuilder.builder();
    }

    /**
     * Resolves only the request body against vPool. A null DTO, a missing body or a null pool
     * yields a new empty map, never null.
     */
    public Map<String, Object> builderInputs(ApiDto apiDto, Map<String, Object> vPool) {
        Map<String, Object> results = Maps.newHashMap();
        if (null == apiDto) {
            return results;
        }
        DateFormatter dateFormatter = null;
        if (StringUtils.isNotBlank(apiDto.getDateFormat()) && !apiDto.getDateFormat().equals(
            BpmConstants.DEFAULT_DATE_FORMAT)) {
            dateFormatter = new DateFormatter(apiDto.getDateFormat(), BpmConstants.DEFAULT_DATE_FORMAT);
        }
        if (null != apiDto.getInputs() && null != apiDto.getInputs().getBody() && null != vPool) {
            return parser(apiDto.getInputs().getBody(), vPool, dateFormatter, false);
        }
        return results;
    }

    /**
     * Mirrors builderInputs for the response: responseData is the value map and the result is
     * flattened.
     */
    public Map<String, Object> builderOutputs(ApiDto apiDto, Map<String, Object> responseData) {
        Map<String, Object> results = Maps.newHashMap();
        if (null == apiDto) {
            return results;
        }
        DateFormatter dateFormatter = null;
        if (StringUtils.isNotBlank(apiDto.getDateFormat()) && !apiDto.getDateFormat().equals(
            BpmConstants.DEFAULT_DATE_FORMAT)) {
            dateFormatter = new DateFormatter(apiDto.getDateFormat(), BpmConstants.DEFAULT_DATE_FORMAT);
        }
        if (null != apiDto.getOutputs() && null != apiDto.getOutputs().getBody() && null != responseData) {
            return parser(apiDto.getOutputs().getBody(), responseData, dateFormatter, true);
        }
        return results;
    }

    public Map<String, String> parserStringMaps(List<Raw> rawList, Map<String, Object> vPool,
        DateFormatter dateFormatter) {
        return iWrapService.wrapToStringMaps(rawList, vPool, dateFormatter);
    }

    public Map<String, Object> parser(List<Raw> rawList, Map<String, Object> vPool, DateFormatter dateFormatter,
        boolean isFlatten) {
        return iWrapService.wrap(rawList, vPool, dateFormatter, isFlatten);
    }

}
