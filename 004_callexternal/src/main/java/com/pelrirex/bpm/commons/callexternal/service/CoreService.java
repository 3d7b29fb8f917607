/*
 * Sends HTTP callbacks to external services for business-process events and keeps the retry
 * records that let failed callbacks be sent again later. A callback goes to an explicit URL, or,
 * when none is given, to a URL looked up in the callback configuration by resource key and
 * callback type. Retry rows are marked synced before the call in the same transaction, so a
 * failing call rolls that update back. Failed callbacks are re-run as delayed tasks on an internal
 * delay queue, and each task calls back into this service to count its retry and re-queue itself.
 * Process configuration is read as JSON from the current process definition, or from its history
 * when the definition has no current row.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.callexternal.agent.CallBackAgent;
import com.pelrirex.bpm.commons.callexternal.task.CallBackRetryTask;
import com.pelrirex.bpm.commons.callexternal.task.ProcessEndCallBackRetryTask;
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
import com.pelrirex.bpm.commons.dao.ProcessInstanceExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackConfigMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionHistoryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessInstanceMapper;
import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;
import com.pelrirex.bpm.commons.support.common.BpmExternalTopic;
import com.pelrirex.bpm.commons.support.dto.common.ConfigDetailsDto;
import com.pelrirex.bpm.commons.support.dto.constant.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.support.dto.constant.OriginServiceType;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.bpm.commons.support.dto.external.ProcessEndReqDto;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Data
@ToString
public class CoreService {

    private static final Logger log = LoggerFactory.getLogger(CoreService.class);

    /**
     * 回调服务类型.
     */
    @Value("#{'${callback.retry.origin.service.type}'.split(',')}")
    private List<String> callbackServiceTypes;

    /**
     * 最大重试次数.
     */
    @Value("${callback.retry.max.retries:0}")
    private int maxRetries;


    /**
     * 检查启动时间.
     */
    @Value("${callback.retry.start.day:-30}")
    private int startDay;

    private static final int MAX_ERROR_MESSAGE_LENGTH = 511;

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
     * Created in the constructor, not injected, so each instance of this service owns its own
     * queue and worker pool; every delayed retry in this class goes through it.
     */
    private final DelayQueueManager delayQueueManager;

    /**
     * Pool size defaults to 5 and the worker name to callBackExecutor when the properties are
     * absent.
     */
    public CoreService(@Value("${custom.callback.retry.pool.size:5}") Integer retryPoolSize,
                                @Value("${custom.callback.retry.worker.name:callBackExecutor}") String retryWorkerName) {

        this.delayQueueManager = new DelayQueueManager(retryWorkerName, retryPoolSize);
    }


    /**
     * Runs in one transaction with rollback on any exception, so if the external call throws
     * IOException, the SYNC status written first is undone and the row keeps its earlier status.
     */
    @Transactional(rollbackFor = Exception.class)
    public void callExternal(ProcessCallbackRetry processCallbackRetry) throws IOException{

        this.updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.SYNC.getCode());

        // If the URL had to be resolved from the resource key, it is stored only on the in-memory
        // record; a later updateCallbackRetry call, such as the one in incrementRetry, is what
        // writes it to the row.
        this.callExternalVoidRsp(processCallbackRetry.getResouceKey(),BpmExternalTopic.EXTERNAL_SERVICE.getCode(), processCallbackRetry.getCallbackUrl(), processCallbackRetry.getTenantId(), processCallbackRetry.getRequestBody(), processCallbackRetry);

    }

    /**
     * Retry path for a process-end callback: the instance update, the SYNC status and the external
     * call share one transaction, so a failed call rolls back both database writes.
     */
    @Transactional(rollbackFor = Exception.class)
    public void processEnd(ProcessCallbackRetry processCallbackRetry, ProcessInstance processInstance) throws IOException{

        processInstanceMapper.updateByPrimaryKeySelective(processInstance);

        this.updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.SYNC.getCode());

        this.callExternalVoidRsp(processCallbackRetry.getResouceKey(),BpmExternalTopic.EXTERNAL_SERVICE.getCode(), processCallbackRetry.getCallbackUrl(), processCallbackRetry.getTenantId(), processCallbackRetry.getRequestBody(), processCallbackRetry);

    }

    /**
     * Direct process-end path with no retry record: null is passed as the record, so a URL
     * resolved from the resource key is not kept anywhere.
     */
    @Transactional(rollbackFor = Exception.class)
    public void processEnd(ProcessInstance processInstance, String url, String resourceKey, ProcessEndReqDto processEndReqDto) throws IOException{

        processInstanceMapper.updateByPrimaryKeySelective(processInstance);

        this.callExternalVoidRsp(resourceKey, BpmExternalTopic.EXTERNAL_SERVICE.getCode(), url, processEndReqDto.getTenantId(), JacksonUtils.objToJson(processEndReqDto), null);

    }

    public void insertCallbackRetry(ProcessCallbackRetry processCallbackRetry){

        processCallbackRetryMapper.insert(processCallbackRetry);
    }

    /**
     * Returns the first instance matching the id, or null when none matches.
     */
    public ProcessInstance queryProcessInstance(String instanceId) {

        ProcessInstanceExample originProcessInstanceExample = new ProcessInstanceExample();
        originProcessInstanceExample.createCriteria().andProcessInstanceIdEqualTo(instanceId);

        List<ProcessInstance> processInstanceList = this.getProcessInstanceMapper().selectByExample(originProcessInstanceExample);

        if (null == processInstanceList || 0 == processInstanceList.size()) {
            return null;
        }

        return processInstanceList.get(0);
    }

    /**
     * Rows are matched on uniqueid and type together, so one uniqueid can have separate rows per
     * origin type. The caller's object is changed in place (status and updateTime), and the
     * selective update writes only its non-null fields.
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry, String status){

        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andUniqueidEqualTo(processCallbackRetry.getUniqueid());
        criteria.andTypeEqualTo(processCallbackRetry.getType());
        processCallbackRetry.setStatus(status);
        processCallbackRetry.setUpdateTime(new Date());
        processCallbackRetryMapper.updateByExampleSelective(processCallbackRetry,processCallbackRetryExample);

    }

    /**
     * Writes whatever status the record already carries; incrementRetry uses this to save the new
     * retry count together with any changed fields.
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry){

        this.updateCallbackRetry(processCallbackRetry, processCallbackRetry.getStatus());
    }

    /**
     * Returns false without calling out when there is neither a URL nor a resource key, or when
     * the key has no configured URL. An explicit URL always wins; for example, url blank and
     * resourceKey "k" looks up the config row for ("k", callBackType) and calls its URL.
     */
    public boolean callExternalVoidRsp(String resourceKey, String callBackType, String url, String tenantId, String requestBody, ProcessCallbackRetry processCallbackRetry) throws IOException {

        if (StringUtils.isBlank(url)) {
            if (StringUtils.isBlank(resourceKey)) { // 无resourceKey，无url，返回
                return false;
            }
            url = this.resourceKeyToUrl(resourceKey, callBackType);
            if (StringUtils.isBlank(url)) {
                log.warn("无法请求外部服务, 未维护resourceKey匹配的URL.");
                return false;
            }
            // The record is optional; when one is given it takes the resolved URL so later retries
            // do not need the lookup again.
            if (null != processCallbackRetry) {
                processCallbackRetry.setCallbackUrl(url);
            }
        }

        callBackAgent.callExternalVoidRsp(url, tenantId, requestBody);
        return true;
    }

    /**
     * Resolves the URL in the same order as callExternalVoidRsp but returns null instead of false
     * when no URL can be found. Otherwise it returns the agent's result.
     */
    public ExternalTaskEndDto callExternalTaskStart(String resourceKey, String type, String url, String tenantId, String requestBody) throws IOException {

        if (StringUtils.isBlank(url)) {
            if (StringUtils.isBlank(resourceKey)) { // 无resourceKey，无url，返回
                return null;
            }
            url = this.resourceKeyToUrl(resourceKey, type);
            if (StringUtils.isBlank(url)) {
                log.warn("无法请求外部服务, 未维护resourceKey匹配的URL.");
                return null;
            }
        }

        return callBackAgent.callExternalTaskStart(url, tenantId, requestBody);
    }

    /**
     * Returns the first config row for the key and type pair, or null when there is none.
     */
    public ProcessCallbackConfig queryProcessCallbackConfig(String resourceKey, String callbackType) {

        ProcessCallbackConfigExample processCallbackConfigExample = new ProcessCallbackConfigExample();
        processCallbackConfigExample.createCriteria().andResourceKeyEqualTo(resourceKey).andCallbackTypeEqualTo(callbackType);

        List<ProcessCallbackConfig> processCallbackConfigs = processCallbackConfigMapper.selectByExample(processCallbackConfigExample);

        if (null == processCallbackConfigs || processCallbackConfigs.size() <= 0) {
            return null;
        }

        return processCallbackConfigs.get(0);
    }

    /**
     * Builds a new unsent record: retries 0, status NOT_SYNC and createTime set to now. It is not
     * saved here; insertCallbackRetry does that.
     */
    public ProcessCallbackRetry generateProcessCallbackRetry(String resourceKey, String url, String uniqueId, String tenantId, OriginServiceType originServiceType, String requestBody) {

        ProcessCallbackRetry processCallbackRetry = new ProcessCallbackRetry();
        processCallbackRetry.setResouceKey(resourceKey);
        processCallbackRetry.setCallbackUrl(url);
        processCallbackRetry.setUniqueid(uniqueId);
        processCallbackRetry.setTenantId(tenantId);
        processCallbackRetry.setType(originServiceType.getCode());
        processCallbackRetry.setRequestBody(requestBody);
        processCallbackRetry.setCreateTime(new Date());
        processCallbackRetry.setRetries(0);
        processCallbackRetry.setStatus(BpmSyncStatusCode.NOT_SYNC.getCode());

        return processCallbackRetry;
    }

    /**
     * A null record is ignored. An unsupported type only logs a warning and does not stop the task
     * from being queued.
     */
    public void addDelayTask(ProcessCallbackRetry processCallbackRetry) {
        if (null != processCallbackRetry) {
            if (null == processCallbackRetry.getType() || !OriginServiceType.supportType(processCallbackRetry.getType())) {
                log.warn("不支持的OriginServiceType[" + processCallbackRetry.getType() + "], 唯一Id[" + processCallbackRetry.getUniqueid() + "]");
            }
            // Process-end records get a ProcessEndCallBackRetryTask and every other type gets a
            // CallBackRetryTask; both run once after a 20000 ms (20 s) delay.
            if (processCallbackRetry.getType().equals(OriginServiceType.BPM_SERVER_PROCESS_END.getCode())) {
                delayQueueManager.put(new ProcessEndCallBackRetryTask(processCallbackRetry, this), 20000, TimeUnit.MILLISECONDS);
            }else {
                delayQueueManager.put(new CallBackRetryTask(processCallbackRetry, this), 20000, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Called with the task itself as runnable: the count goes up by one and the same task is
     * queued again for 20 s later. The task is queued before the database update, so a failed
     * update is only logged and the retry still runs, while the stored count may fall behind the
     * in-memory one.
     */
    public void incrementRetry(Runnable runnable, ProcessCallbackRetry processCallbackRetry) {
        processCallbackRetry.setRetries(processCallbackRetry.getRetries() + 1);
        delayQueueManager.put(runnable, 20000, TimeUnit.MILLISECONDS);
        try {
            updateCallbackRetry(processCallbackRetry);
        } catch (Exception ex) {
            log.warn("更新callback-retry次数失败.");
        }
    }

    /**
     * Returns the processEndCallBacks value from the definition's config, or null when no config
     * can be read.
     */
    public String queryProcessEndResourceKey(String defId) {

        ConfigDetailsDto configDetailsDto = queryProcessConfigs(defId);

        if (null != configDetailsDto) {
            return configDetailsDto.getProcessEndCallBacks();
        }
        return null;
    }

    /**
     * Looks up the callbacks for one node by nodeId in the config's callBacks map; returns null if
     * the config, the map or the entry is missing.
     */
    public ConfigDetailsDto.CallBacks queryCallBacks(String defId, String nodeId) {

        ConfigDetailsDto configDetailsDto = queryProcessConfigs(defId);

        if (null != configDetailsDto) {
            Map<String, ConfigDetailsDto.CallBacks> callBacks = configDetailsDto.getCallBacks();
            if (null != callBacks) {
                return callBacks.get(nodeId);
            }
        }
        return null;
    }

    /**
     * Reads the current definition first. The history table is read only when no current row
     * exists, so a current row whose config detail is null gives null without checking history.
     */
    public ConfigDetailsDto queryProcessConfigs(String defId) {

        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdEqualTo(defId);
        List<ProcessDefinitionWithBLOBs> processConfigs = processDefinitionMapper.selectByExampleWithBLOBs(processDefinitionExample);

        if (null != processConfigs && processConfigs.size() > 0) {
            ProcessDefinitionWithBLOBs processDefinitionWithBLOBs = processConfigs.get(0);
            if (null != processDefinitionWithBLOBs.getProcessConfigDetail()) {
                try {
                    // A parse failure is logged and gives null, so callers cannot tell bad JSON
                    // from missing config.
                    return JacksonUtils.jsonToObject(processDefinitionWithBLOBs.getProcessConfigDetail(), ConfigDetailsDto.class);
                } catch (Exception e) {
                    log.warn("反序列化ConfigDetailsDto失败!");
                    return null;
                }
            }
        } else {
            ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
            processDefinitionHistoryExample.createCriteria().andProcessDefIdEqualTo(defId);
            List<ProcessDefinitionHistoryWithBLOBs> processDefinitionHistoryWithBLOBs = processDefinitionHistoryMapper.selectByExampleWithBLOBs(processDefinitionHistoryExample);
            if (null != processDefinitionHistoryWithBLOBs && processDefinitionHistoryWithBLOBs.size() > 0) {
                ProcessDefinitionHistoryWithBLOBs pdh = processDefinitionHistoryWithBLOBs.get(0);
                if (null != pdh.getProcessConfigDetail()) {
                    try {
                        return JacksonUtils.jsonToObject(pdh.getProcessConfigDetail(), ConfigDetailsDto.class);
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
     * Returns the configured callback URL for the pair, or null when no config row matches.
     */
    public String resourceKeyToUrl(String resourceKey, String callBackType) {

        ProcessCallbackConfig processCallbackConfig = this.queryProcessCallbackConfig(resourceKey, callBackType);

        if (null == processCallbackConfig) {
            return null;
        }

        return processCallbackConfig.getCallbackUrl();
    }

}
