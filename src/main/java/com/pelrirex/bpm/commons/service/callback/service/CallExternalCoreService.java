/*
 * Handles outbound process callbacks. It stores failed calls as retry rows, schedules them as
 * CallBackRetryTask items on a delay queue, and performs the HTTP call through CallBackAgent. When
 * no URL is given, the target is resolved from the process-callback config by resourceKey. Row
 * status moves between NOT_SYNC and SYNC, with updates matched on uniqueId plus originServiceType.
 * The delay queue exists only when retrying is enabled, and both methods that use it check the
 * enable flag first. Lombok @Data getters expose the mappers and properties to
 * ProcessCallBackRetryComponent.
 */
package com.pelrirex.bpm.commons.service.callback.service;

import com.pelrirex.bpm.commons.dao.ProcessCallbackConfig;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfigExample;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackConfigMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;
import com.pelrirex.bpm.commons.service.callback.agent.CallBackAgent;
import com.pelrirex.bpm.commons.service.callback.task.CallBackRetryTask;
import com.pelrirex.bpm.commons.service.config.CallbackRetryProperties;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.support.common.OriginServiceType;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Data
@Service
public class CallExternalCoreService {
    private static final Logger log = LoggerFactory.getLogger(CallExternalCoreService.class);
    @Autowired
    private ProcessCallbackRetryMapper processCallbackRetryMapper;
    @Autowired
    private ProcessCallbackConfigMapper processCallbackConfigMapper;
    @Autowired
    private CallBackAgent callBackAgent;
    /**
     * Comes in through the constructor rather than field injection, because the constructor must
     * read the enable flag before any field injection happens.
     */
    private CallbackRetryProperties callbackRetryProperties;
    /**
     * Stays null when retrying is disabled.
     */
    private DelayQueueManager delayQueueManager;

    public CallExternalCoreService(@Autowired CallbackRetryProperties callbackRetryProperties) {
        this.callbackRetryProperties = callbackRetryProperties;
        if(callbackRetryProperties.isEnable())
            this.delayQueueManager =
                    new DelayQueueManager(callbackRetryProperties.getWorkName(), callbackRetryProperties.getRetryPoolSize());
    }

    /**
     * The row is marked SYNC before the call. With rollbackFor = Exception.class, a checked
     * IOException from the call also rolls back the transaction, not only runtime exceptions. A
     * URL that callExternalVoidRsp resolves is set on the object after this update, so it is
     * stored only by a later update.
     */
    @Transactional(rollbackFor = Exception.class)
    public void callExternal(ProcessCallbackRetry processCallbackRetry) throws IOException {
        updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.SYNC);
        callExternalVoidRsp(processCallbackRetry.getResourceKey(), processCallbackRetry.getCallbackUrl(),
                processCallbackRetry.getTenantId(), processCallbackRetry.getRequestBody(), processCallbackRetry);
    }

    public void insertCallbackRetry(ProcessCallbackRetry processCallbackRetry) {
        processCallbackRetryMapper.insert(processCallbackRetry);
    }

    /**
     * Matches rows by uniqueId and originServiceType, not by primary key, so every row sharing
     * that pair is updated. The selective update writes all non-null fields of the object,
     * including retries and callbackUrl, not only the status.
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry, @Valid @NotNull BpmSyncStatusCode status) {
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andUniqueIdEqualTo(processCallbackRetry.getUniqueId());
        criteria.andOriginServiceTypeEqualTo(processCallbackRetry.getOriginServiceType());
        // Status and updateTime are written into the caller's object, so the caller sees them
        // afterwards.
        processCallbackRetry.setStatus(status.getCode());
        processCallbackRetry.setUpdateTime(new Date());
        processCallbackRetryMapper.updateByExampleSelective(processCallbackRetry, processCallbackRetryExample);
    }

    /**
     * Resets the status to NOT_SYNC, which keeps the row eligible for the startup reload.
     * incrementRetry uses this overload.
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry) {
        updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.NOT_SYNC);
    }

    /**
     * A non-blank url is used as given. Otherwise the URL comes from the config for resourceKey.
     * If resourceKey is null or has no configured URL, the method logs a warning and returns
     * normally without calling, so callExternal then commits its SYNC status.
     */
    public void callExternalVoidRsp(String resourceKey, String url, String tenantId, String requestBody, ProcessCallbackRetry processCallbackRetry) throws IOException {
        if(StringUtils.isBlank(url)) {
            if(null == resourceKey) {
                log.warn("无法获取URL，因为resourceKey为空.");
                return ;
            }
            url = resourceKeyToUrl(resourceKey);
            if(StringUtils.isBlank(url)) {
                log.warn("无法请求外部服务, 未维护resourceKey匹配的URL.");
                return ;
            }
            // Stores the resolved URL on the retry object, so later updates and retries reuse it.
            if(null != processCallbackRetry)
                processCallbackRetry.setCallbackUrl(url);
        }
        callBackAgent.callExternalVoidRsp(url, tenantId, requestBody);
    }

    public ProcessCallbackConfig queryProcessCallbackConfig(String resourceKey) {
        ProcessCallbackConfigExample processCallbackConfigExample = new ProcessCallbackConfigExample();
        processCallbackConfigExample.createCriteria().andResourceKeyEqualTo(resourceKey);
        List<ProcessCallbackConfig> processCallbackConfigList = processCallbackConfigMapper.selectByExample(processCallbackConfigExample);
        // Returns the first config row when several share the resourceKey, and null when there are
        // none.
        return null != processCallbackConfigList && processCallbackConfigList.size() > 0 ? processCallbackConfigList.get(0) : null;
    }

    /**
     * Use isInsert true for a new failure, so the row is saved before it is queued, and false for
     * rows reloaded from the database. A null object is ignored without logging. A null or
     * unsupported originServiceType is logged and neither saved nor queued.
     */
    public void addDelayTask(ProcessCallbackRetry processCallbackRetry , boolean isInsert) {
        if(!callbackRetryProperties.isEnable()) {
            log.warn("当前模式 [callbackRetryProperties.isEnable() == false], 不支持重试!");
            return ;
        }
        if(null != processCallbackRetry) {
            if(null != processCallbackRetry.getOriginServiceType() && OriginServiceType.supportType(processCallbackRetry.getOriginServiceType())) {
                if(isInsert)
                    insertCallbackRetry(processCallbackRetry);
                // 10*1000 milliseconds gives a 10-second delay before the task runs.
                delayQueueManager.put(new CallBackRetryTask(processCallbackRetry, this), 10*1000, TimeUnit.MILLISECONDS);
            } else {
                log.warn("不支持的OriginServiceType[" + processCallbackRetry.getOriginServiceType()+"], 唯一Id[" + processCallbackRetry.getUniqueId() + "]");
            }
        }
    }

    /**
     * Adds one to retries on the object and re-queues the same runnable 10 seconds later. It then
     * saves the count with status NOT_SYNC. If that save fails, the failure is only logged, and
     * the re-queued task stays in place.
     */
    public void incrementRetry(Runnable runnable, ProcessCallbackRetry processCallbackRetry) {
        if(!callbackRetryProperties.isEnable()) {
            log.warn("当前模式 [callbackRetryProperties.isEnable() == false], 不支持重试!");
            return ;
        }
        processCallbackRetry.setRetries(processCallbackRetry.getRetries()+1);
        delayQueueManager.put(runnable, 10*1000, TimeUnit.MILLISECONDS);
        try {
            updateCallbackRetry(processCallbackRetry);
        } catch(Exception ex) {
            log.warn("更新callback-retry次数失败.");
        }
    }

    /**
     * Returns null both when no config row exists and when the row has no callback URL.
     */
    public String resourceKeyToUrl(String resourceKey) {
        ProcessCallbackConfig processCallbackConfig = queryProcessCallbackConfig(resourceKey);
        if(null == processCallbackConfig)
            return null;
        return processCallbackConfig.getCallbackUrl();
    }
}
