/*
 * Sends an AgentClient call with default headers and a service token, and on failure can turn it
 * into a retry record. The record holds the client serialized to JSON, zero retries and status
 * NOT_SYNC. It is then inserted and queued through CallBackCoreService.addDelayTask. Failures
 * never reach the caller.
 */
package com.pelrirex.bpm.commons.service.callback.service;

import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.parser.utils.ObjectMapperUtils;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Data
public class CallExternalService {

    private static final Logger log = LoggerFactory.getLogger(CallExternalService.class);

    /**
     * 进行callback操作的对象
     */
    @Autowired
    private CallBackCoreService callBackCoreService;

    /**
     * 请求外部接口, 失败时按需加入重试
     */
    public void callAgentClient(@Valid @NotNull AgentClient<?> agentClient,
                                Map<String, String> defaultHeaders,
                                String uniqueId,
                                boolean needRetry) {
        try {
            // Token failures are thrown from addHeaders inside this try, so they are handled like
            // a failed request; the call's result is discarded.
            callBackCoreService.addHeaders(agentClient, defaultHeaders,true);
            callBackCoreService.execute(agentClient);
        } catch (Exception e) {
            if (StringUtils.isBlank(uniqueId)) {
                // A null or blank id is replaced with a random UUID so the stored row can still be
                // matched by uniqueId later.
                uniqueId = getUniqueId();
            }
            log.warn("请求外部失败, uniqueId[" + uniqueId + "], 重试[" + needRetry + "]");
            // Without retry the failure is only logged and the exception is dropped.
            if (needRetry) {
                callBackCoreService.addDelayTask(generateProcessCallbackRetry(agentClient, uniqueId), true);
            }
        }
    }

    /**
     * 获取唯一id, 使用UUID
     */
    public String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 生成processCallbackRetry对象
     */
    public ProcessCallbackRetry generateProcessCallbackRetry(AgentClient agentClient, String uniqueId) {
        ProcessCallbackRetry processCallbackRetry = new ProcessCallbackRetry();
        processCallbackRetry.setUniqueId(uniqueId);
        // The whole client is stored as JSON in agent_client, the column the startup scan reads
        // back with selectByExampleWithBLOBs.
        processCallbackRetry.setAgentClient(ObjectMapperUtils.object2Json(agentClient));
        processCallbackRetry.setCreateTime(new Date());
        // Zero retries, NOT_SYNC and a createTime of now let the row pass the startup scan's
        // filters while maxRetries is above zero and the day window includes now.
        processCallbackRetry.setRetries(0);
        processCallbackRetry.setStatus(BpmSyncStatusCode.NOT_SYNC.getCode());
        return processCallbackRetry;
    }


}
