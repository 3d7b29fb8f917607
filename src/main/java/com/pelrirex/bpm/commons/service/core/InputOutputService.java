/*
 * Turns stored API definitions into outbound calls and maps their data. It loads an
 * ApiInfoWithBLOBs row by relationId and nodeId and converts it into an ApiDto by parsing its
 * inputs and outputs JSON. It then hands that ApiDto to NodeParserService, which builds an
 * AgentClient, an inputs map or an outputs map against a variable pool. Outbound calls go through
 * CallExternalService with a header map that identifies the task or trigger. Lookups that find no
 * row throw CommonException with EMPTY_RESULT_ERROR rather than returning null.
 */
package com.pelrirex.bpm.commons.service.core;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;
import com.pelrirex.bpm.commons.dao.TriggerInfo;
import com.pelrirex.bpm.commons.parser.utils.ObjectMapperUtils;
import com.pelrirex.bpm.commons.service.callback.service.CallExternalService;
import com.pelrirex.bpm.commons.service.parser.NodeParserService;
import com.pelrirex.bpm.commons.service.parser.dto.ApiDto;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.support.dto.rsp.VoidBpmRspDto;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InputOutputService {

    @Autowired
    private CallExternalService callExternalService;

    @Autowired
    private NodeParserService nodeParserService;

    @Autowired
    private ApiInfoService apiInfoService;

    /**
     * 构建请求
     *
     * @param relationId
     * @param nodeId
     * @return
     */
    public AgentClient<DataResult<VoidBpmRspDto>> generateExternalAgentClient(Long relationId, String nodeId,
                                                                              Map<String, Object> vPool) {

        ApiInfoWithBLOBs apiInfoWithBLOBs = apiInfoService.queryByUnique(relationId, nodeId);
        // A missing row is an error here, unlike generateInputs and response(apiInfo, data), which
        // take a row already loaded.
        if (null == apiInfoWithBLOBs) {
            throw new CommonException(CommonStatusCode.EMPTY_RESULT_ERROR.status,
                    "apiInfoWithBLOBs不能为空, relationId : " + relationId + ", nodeId" + nodeId);
        }
        // vPool is passed through unchanged to the parser.
        return nodeParserService.builderAgentClient(generateApiDto(apiInfoWithBLOBs), vPool);
    }

    /**
     * 调用任务
     *
     * @param agentClient
     * @return
     */
    public boolean callExternalTask(AgentClient<DataResult<VoidBpmRspDto>> agentClient, String taskId, String businessKey,
                                    BpmTaskType bpmTaskType) {
        // Sends with retry turned off and with taskId as the call's id. The taskType header here
        // is the enum's name(), whereas callTrigger sends the task type's code.
        callExternalService
                .callAgentClient(agentClient, defaultExternalTaskHeaders(taskId, businessKey, bpmTaskType.name()), taskId, false);
        // Always returns true, whatever the call did.
        return true;
    }

    /**
     * 调用触发
     *
     * @param apiDto
     * @param uniqueId
     * @param businessKey
     * @return
     */
    public boolean callTrigger(ApiDto apiDto, String uniqueId, String businessKey, boolean needRetry,
                               Map<String, Object> vPool) {
        // A null apiDto sends nothing yet still returns true. Triggers pass null as the id
        // argument and let the caller choose needRetry, and uniqueId is sent as the bpmId header.
        if (null != apiDto) {
            callExternalService.callAgentClient(nodeParserService.builderAgentClient(apiDto, vPool),
                    defaultTriggerHeaders(uniqueId, businessKey, apiDto.getTaskType().getCode()), null, needRetry);
        }
        return true;
    }

    /**
     * 生成inputs
     *
     * @param apiInfoWithBLOBs
     * @return
     */
    public Map<String, Object> generateInputs(ApiInfoWithBLOBs apiInfoWithBLOBs, Map<String, Object> vPool) {
        // Only a null inputs string returns null; an empty or blank one still reaches the parser,
        // with the ApiDto's inputs left unset by generateApiDto.
        if (null == apiInfoWithBLOBs.getInputs()) {
            return null;
        }
        return nodeParserService.builderInputs(generateApiDto(apiInfoWithBLOBs), vPool);
    }

    /**
     * 数据封装
     *
     * @param apiInfoWithBLOBs
     * @param responseData
     * @return
     */
    public Map<String, Object> response(ApiInfoWithBLOBs apiInfoWithBLOBs, Map<String, Object> responseData) {
        // Same rule as generateInputs, applied to the outputs string.
        if (null == apiInfoWithBLOBs.getOutputs()) {
            return null;
        }
        return nodeParserService.builderOutputs(generateApiDto(apiInfoWithBLOBs), responseData);
    }

    /**
     * 数据封装
     *
     * @param relationId
     * @param nodeId
     * @param responseData
     * @return
     */
    public Map<String, Object> response(Long relationId, String nodeId, Map<String, Object> responseData) {
        // Loads the row first and throws when it is missing; otherwise it maps responseData
        // through the row's outputs definition, with no null check on outputs.
        ApiInfoWithBLOBs apiInfoWithBLOBs = apiInfoService.queryByUnique(relationId, nodeId);
        if (null == apiInfoWithBLOBs) {
            throw new CommonException(CommonStatusCode.EMPTY_RESULT_ERROR.status,
                    "apiInfoWithBLOBs不能为空, relationId : " + relationId + ", nodeId" + nodeId);
        }
        return nodeParserService.builderOutputs(generateApiDto(apiInfoWithBLOBs), responseData);
    }

    /**
     * 生成触发的默认请求头
     *
     * @param bpmId
     * @param businessKey
     * @return
     */
    private Map<String, String> defaultTriggerHeaders(String bpmId, String businessKey, String taskTypeCode) {
        // Three fixed keys: bpmId, businessKey and taskType. Null values are stored as given,
        // since HashMap allows them.
        Map<String, String> defaultHeaders = Maps.newHashMap();
        defaultHeaders.put("bpmId", bpmId);
        defaultHeaders.put("businessKey", businessKey);
        defaultHeaders.put("taskType", taskTypeCode);
        return defaultHeaders;
    }

    /**
     * 外部任务的默认请求头
     *
     * @param taskInstanceId
     * @param businessKey
     * @param taskTypeCode
     * @return
     */
    private Map<String, String> defaultExternalTaskHeaders(String taskInstanceId, String businessKey, String taskTypeCode) {
        // Same shape as the trigger headers but keyed by taskInstanceId instead of bpmId.
        Map<String, String> defaultHeaders = Maps.newHashMap();
        defaultHeaders.put("taskInstanceId", taskInstanceId);
        defaultHeaders.put("businessKey", businessKey);
        defaultHeaders.put("taskType", taskTypeCode);
        return defaultHeaders;
    }

    /**
     * 生成ApiDto
     *
     * @param apiInfoWithBLOBs
     * @return
     */
    private ApiDto generateApiDto(ApiInfoWithBLOBs apiInfoWithBLOBs) {
        // copyProperties copies the properties whose names and types match, and currentVersion is
        // copied by hand into apiVersion. The inputs and outputs strings are parsed separately as
        // JSON into Request and Response, and only when not blank, so a blank string leaves that
        // field unset.
        ApiDto apiDto = new ApiDto();
        BeanUtils.copyProperties(apiInfoWithBLOBs, apiDto);
        apiDto.setApiVersion(apiInfoWithBLOBs.getCurrentVersion());
        if (StringUtils.isNotBlank(apiInfoWithBLOBs.getInputs())) {
            ApiDto.Request request = ObjectMapperUtils.json2Object(apiInfoWithBLOBs.getInputs(), ApiDto.Request.class);
            apiDto.setInputs(request);
        }
        if (StringUtils.isNotBlank(apiInfoWithBLOBs.getOutputs())) {
            ApiDto.Response response =
                    ObjectMapperUtils.json2Object(apiInfoWithBLOBs.getOutputs(), ApiDto.Response.class);
            apiDto.setOutputs(response);
        }
        return apiDto;
    }

    /**
     * 生成ApiDto
     *
     * @param triggerInfo
     * @return
     */
    private ApiDto generateApiDto(TriggerInfo triggerInfo) {
        // Trigger variant: the triggerInfo JSON becomes the request inputs, and no outputs are
        // set.
        ApiDto apiDto = new ApiDto();
        BeanUtils.copyProperties(triggerInfo, apiDto);
        apiDto.setApiVersion(triggerInfo.getCurrentVersion());
        if (StringUtils.isNotBlank(triggerInfo.getTriggerInfo())) {
            ApiDto.Request request = ObjectMapperUtils.json2Object(triggerInfo.getTriggerInfo(), ApiDto.Request.class);
            apiDto.setInputs(request);
        }
        return apiDto;
    }
}
