/*
 * Sends BPM callback requests to external services and keeps the callback-retry records that track
 * them. callExternal and processEnd set a retry record's status to SYNC before the HTTP call
 * through CallBackAgent. commonCallBack sends loose values and keeps no record. When no URL is
 * given, callExternalVoidRsp looks one up in the callback-config table by resource key and
 * callback type. Retries wrap the record in a CallBackRetryTask on a delay queue owned by this
 * service, with a 10-second delay, and process config lookups read the definition table before its
 * history table.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.callexternal.agent.CallBackAgent;
import com.pelrirex.bpm.commons.callexternal.config.CallbackRetryProperties;
import com.pelrirex.bpm.commons.callexternal.task.CallBackRetryTask;
import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfig;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfigExample;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryWithBLOBs;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionWithBLOBs;
import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackConfigMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionHistoryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessInstanceMapper;
import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.support.common.CallBackType;
import com.pelrirex.bpm.commons.support.common.OriginServiceType;
import com.pelrirex.bpm.commons.support.dto.common.ConfigDetailsDto;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Data
@ToString
public class CoreService {

    private static final Logger log = LoggerFactory.getLogger(CoreService.class);
    private static final int MAX_ERROR_MESSAGE_LENGTH = 511;

    /**
     * 依赖注入
     */
    @Autowired
    private ProcessCallbackRetryMapper processCallbackRetryMapper;

    @Autowired
    private ProcessInstanceMapper processInstanceMapper;

    @Autowired
    private ProcessCallbackConfigMapper processCallbackConfigMapper;

    @Autowired
    private ProcessDefinitionMapper processDefinitionMapper;

    @Autowired
    private ProcessDefinitionHistoryMapper processDefinitionHistoryMapper;

    @Autowired
    private CallBackAgent callBackAgent;

    /**
     * Kept from the constructor argument; only the queue settings are read from it here.
     */
    private CallbackRetryProperties callbackRetryProperties;

    /**
     * Built in the constructor rather than injected, so each CoreService instance creates its own
     * queue, using the worker name and pool size from CallbackRetryProperties.
     */
    private final DelayQueueManager delayQueueManager;

    /**
     * 用于延时重试, 构造异步任务交给异步队列处理
     */
    public CoreService(@Autowired CallbackRetryProperties callbackRetryProperties) {
        // The properties come through the constructor because the queue needs them at construction
        // time; the @Autowired fields are set only after the constructor returns, so they must not
        // be used here.
        this.callbackRetryProperties = callbackRetryProperties;
        this.delayQueueManager = new DelayQueueManager(callbackRetryProperties.getWorkName(),
                callbackRetryProperties.getRetryPoolSize());
    }

    /**
     * 发起Bpm->外部服务API请求
     */
    @Transactional(rollbackFor = Exception.class)
    public void callExternal(ProcessCallbackRetry processCallbackRetry) throws IOException {
        // 1. 更新CallbackRetry表记录状态
        updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.SYNC);
        // 2. 发起API调用
        callExternalVoidRsp(processCallbackRetry.getResourceKey(), processCallbackRetry.getCallbackType(),
                processCallbackRetry.getCallbackUrl(), processCallbackRetry.getTenantId(),
                processCallbackRetry.getRequestBody(), processCallbackRetry);
    }

    /**
     * 发起Bpm->外部服务API请求, 适用于流程结束回调
     */
    @Transactional(rollbackFor = Exception.class)
    public void processEnd(ProcessCallbackRetry processCallbackRetry, ProcessInstance processInstance)
            throws IOException {
        // 1. 更新ProcessInstance实体
        processInstanceMapper.updateByPrimaryKeySelective(processInstance);
        // 2. 更新CallbackRetry表记录状态
        updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.SYNC);
        // 3. 发起API调用
        callExternalVoidRsp(processCallbackRetry.getResourceKey(), CallBackType.EXTERNAL_SERVICE.getCode(),
                processCallbackRetry.getCallbackUrl(), processCallbackRetry.getTenantId(),
                processCallbackRetry.getRequestBody(), processCallbackRetry);
    }

    /**
     * 发起Bpm->外部服务API请求, 适用于API客户端请求
     */
    @Transactional(rollbackFor = Exception.class)
    public void commonCallBack(ProcessInstance processInstance, String url, String resourceKey, String callBackType,
            @NotNull @Valid OriginServiceType originServiceType, String tenantId, Object bpmCallBackReqDto)
            throws IOException {
        // originServiceType is dereferenced directly, so it must be non-null. Any type other than
        // BPM_SERVER_PROCESS_END sends at once. For BPM_SERVER_PROCESS_END the instance is updated
        // first, and a null processInstance means nothing is sent at all. A null retry record is
        // passed, so a URL found in config is not kept anywhere.
        if (!originServiceType.equals(OriginServiceType.BPM_SERVER_PROCESS_END)) {
            // 1. 发起API调用
            callExternalVoidRsp(resourceKey, callBackType, url, tenantId,
                    JacksonUtils.objToJson(bpmCallBackReqDto), null);
        } else if (null != processInstance) {
            // 2. 更新ProcessInstance实体
            processInstanceMapper.updateByPrimaryKeySelective(processInstance);
            // 3. 发起API调用
            callExternalVoidRsp(resourceKey, callBackType, url, tenantId,
                    JacksonUtils.objToJson(bpmCallBackReqDto), null);
        }
    }

    public void insertCallbackRetry(ProcessCallbackRetry processCallbackRetry) {
        processCallbackRetryMapper.insert(processCallbackRetry);
    }

    /**
     * Matches rows by both uniqueId and originServiceType, so every row sharing that pair is
     * updated. Status and updateTime are written onto the caller's object before the update, so
     * the caller sees them even if it fails. Being selective, null fields of the record leave the
     * stored columns unchanged.
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry, @NotNull @Valid BpmSyncStatusCode status) {
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andUniqueIdEqualTo(processCallbackRetry.getUniqueId());
        criteria.andOriginServiceTypeEqualTo(processCallbackRetry.getOriginServiceType());
        processCallbackRetry.setStatus(status.getCode());
        processCallbackRetry.setUpdateTime(new Date());
        processCallbackRetryMapper.updateByExampleSelective(processCallbackRetry, processCallbackRetryExample);
    }

    /**
     * Used on the retry path: resets the record's status to NOT_SYNC.
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry) {
        this.updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.NOT_SYNC);
    }

    public void callExternalVoidRsp(String resourceKey, String callBackType, String url, String tenantId,
            String requestBody, ProcessCallbackRetry processCallbackRetry) throws IOException {
        // A non-blank url is used as is; only a blank one triggers the config lookup. For example,
        // url "" with resourceKey "k" and callBackType "t" reads the config row for (k, t). If
        // that row is missing or its URL is blank, the method logs and returns without sending a
        // request.
        if (StringUtils.isBlank(url)) {
            // These early returns throw nothing, so a surrounding transaction still commits the
            // updates made before the call.
            if (StringUtils.isBlank(resourceKey) || null == callBackType) {
                log.warn("无法获取URL，因为resourceKey或callBackType为空.");
                return;
            }
            url = resourceKeyToUrl(resourceKey, callBackType);
            if (StringUtils.isBlank(url)) {
                log.warn("无法请求外部服务, 未维护resourceKey匹配的URL.");
                return;
            }
            // The found URL is set only on the in-memory record; this method does not store it, so
            // it reaches the table only if a later updateCallbackRetry writes the record.
            if (null != processCallbackRetry) {
                processCallbackRetry.setCallbackUrl(url);
            }
        }
        // An IOException from the agent propagates to the caller, which is what makes the
        // @Transactional callers roll back.
        this.callBackAgent.callExternalVoidRsp(url, tenantId, requestBody);
    }

    public ProcessCallbackConfig queryProcessCallbackConfig(String resourceKey, String callbackType) {
        ProcessCallbackConfigExample processCallbackConfigExample = new ProcessCallbackConfigExample();
        processCallbackConfigExample.createCriteria().andResourceKeyEqualTo(resourceKey).andCallbackTypeEqualTo(callbackType);
        List<ProcessCallbackConfig> processCallbackConfigs = processCallbackConfigMapper
                .selectByExample(processCallbackConfigExample);
        // Several config rows may match the pair; the first one the query returns is used, and
        // null means no row matched.
        if (null != processCallbackConfigs && processCallbackConfigs.size() > 0) {
            return processCallbackConfigs.get(0);
        }

        return null;
    }

    public void addDelayTask(ProcessCallbackRetry processCallbackRetry) {
        // A null record is ignored and nothing is queued.
        if (null != processCallbackRetry) {
            // A null or unsupported origin type is only logged; the task is still queued below.
            if (null == processCallbackRetry.getOriginServiceType()
                    || !OriginServiceType.supportType(processCallbackRetry.getOriginServiceType())) {
                log.warn("不支持的OriginServiceType[" + processCallbackRetry.getOriginServiceType()
                        + "], 唯一Id[" + processCallbackRetry.getUniqueId() + "]");
            }
            // The task receives this service and runs 10 000 ms after being queued.
            this.delayQueueManager
                    .put(new CallBackRetryTask(processCallbackRetry, this), 10000L, TimeUnit.MILLISECONDS);
        }
    }

    public void incrementRetry(Runnable runnable, ProcessCallbackRetry processCallbackRetry) {
        // The counter is raised before re-queuing, so a record at 2 retries becomes 3 and the
        // runnable runs again 10 seconds later.
        processCallbackRetry.setRetries(processCallbackRetry.getRetries() + 1);
        // Queued before the database update, so a failed update cannot stop the next attempt from
        // being scheduled.
        this.delayQueueManager.put(runnable, 10000L, TimeUnit.MILLISECONDS);
        // Update failures are only logged. The stored retry count and status may then lag the
        // in-memory record, but the queued attempt still runs.
        try {
            this.updateCallbackRetry(processCallbackRetry);
        } catch (Exception ex) {
            log.warn("更新callback-retry次数失败.");
        }
    }

    /**
     * Returns null both when no configuration is found and when it has no end-callback key.
     */
    public String queryResourceKeyByDefId(String defId) {
        ConfigDetailsDto configDetailsDto = queryProcessConfigs(defId);
        if (null != configDetailsDto) {
            return configDetailsDto.getEndCallBackResourceKey();
        }
        return null;
    }

    public ConfigDetailsDto queryProcessConfigs(String defId) {
        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdEqualTo(defId);
        List<ProcessDefinitionWithBLOBs> processConfigs = processDefinitionMapper
                .selectByExampleWithBLOBs(processDefinitionExample);
        // Only the first matching definition is read. The history table is tried only when the
        // definition table has no row, so a definition row whose config detail is null returns
        // null without trying history.
        if (null != processConfigs && processConfigs.size() > 0) {
            ProcessDefinitionWithBLOBs processDefinitionWithBLOBs = processConfigs.get(0);
            if (null != processDefinitionWithBLOBs.getProcessConfigDetail()) {
                try {
                    return JacksonUtils.jsonToObject(processDefinitionWithBLOBs.getProcessConfigDetail(),
                            ConfigDetailsDto.class);
                } catch (Exception e) {
                    // Bad JSON is logged and returned as null, so callers cannot tell it apart
                    // from a missing config.
                    log.warn("反序列化ConfigDetailsDto失败!");
                    return null;
                }
            }
        } else {
            // 流程版本已更新
            ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
            // Fallback for a defId no longer in the definition table, looked up by the same defId
            // in its history table.
            processDefinitionHistoryExample.createCriteria().andProcessDefIdEqualTo(defId);
            List<ProcessDefinitionHistoryWithBLOBs> processDefinitionHistoryWithBLOBs = processDefinitionHistoryMapper
                    .selectByExampleWithBLOBs(processDefinitionHistoryExample);
            if (null != processDefinitionHistoryWithBLOBs && processDefinitionHistoryWithBLOBs.size() > 0) {
                ProcessDefinitionHistoryWithBLOBs pdh = processDefinitionHistoryWithBLOBs.get(0);
                if (null != pdh.getProcessConfigDetail()) {
                    try {
                        return JacksonUtils.jsonToObject(pdh.getProcessConfigDetail(),
                                ConfigDetailsDto.class);
                    } catch (Exception e) {
                        log.warn("反序列化ConfigDetailsDto失败!");
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null when no config row exists. A row with a blank URL is returned as is, and
     * callExternalVoidRsp then refuses to send.
     */
    public String resourceKeyToUrl(String resourceKey, String callBackType) {
        ProcessCallbackConfig processCallbackConfig = queryProcessCallbackConfig(resourceKey, callBackType);
        if (null == processCallbackConfig) {
            return null;
        }
        return processCallbackConfig.getCallbackUrl();
    }

}
