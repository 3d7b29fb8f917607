/*
 * Drives retries of failed outbound agent calls. At startup, when retries are enabled, it scans
 * the retry table for unsynced rows and hands each one to the delay queue held by
 * CallBackRetryService. New failures from CallExternalService enter the same queue through
 * addDelayTask. Each queued CallBackRetryTask receives this service, so retryExternal can mark the
 * row SYNC and then execute the stored call. Header and token helpers prepare an AgentClient
 * before execute sends it, and addDelayTask checks the enable flag before it touches the queue.
 */
package com.pelrirex.bpm.commons.service.callback.service;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.agent.config.AgentConfig;
import com.pelrirex.bpm.commons.agent.handler.AgentHandler;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.service.callback.task.CallBackRetryTask;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Description: callback核心服务
 */
@Service
@Data
public class CallBackCoreService {

    private static final Logger log = LoggerFactory.getLogger(CallBackCoreService.class);

    /**
     * 控制AgentHandler, 请注意, 此属性是全局性的
     */
    private AgentHandler agentHandler = new AgentHandler();

    /**
     * 控制AgentConfig, 请注意, 此属性是全局性的
     */
    private AgentConfig agentConfig = new AgentConfig();

    /**
     * 获取授权服务的对象
     */
    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * callback重试服务
     */
    @Autowired
    private CallBackRetryService callBackRetryService;

    /**
     * 启动服务
     */
    @PostConstruct
    public void start() {
        // Runs once after injection; because checkDB joins its thread, bean startup waits until
        // every matching row has been queued.
        if (callBackRetryService.getCallbackRetryProperties().isEnable()) {
            checkDB();
        }
    }

    /**
     * 启动一个线程进行重试(应该将此线程放置在队列中进行)
     * <pre>
     *     1.搜索数据库中使用状态为unSync的, retry次数小于重试次数的数据
     *     2.使用当前重试机制, 使用延迟队列, 进行数据的callback重试
     * </pre>
     */
    public void checkDB() {
        // The scan runs on a named thread, but join blocks the caller until it ends, so the work
        // is sequential; the name only helps in logs and thread dumps.
        Thread checkFromDB = new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
        checkFromDB.setName("CheckCallBackRetryExecutor");
        checkFromDB.start();
        log.info("开启" + checkFromDB.getName() + "线程.");
        try {
            // If the waiting thread is interrupted, the stack trace is printed and the scan thread
            // keeps running on its own.
            checkFromDB.join();
            log.info("关闭" + checkFromDB.getName() + "线程.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void check() {
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andStatusEqualTo(BpmSyncStatusCode.NOT_SYNC.getCode());
        // Rows whose retries already reached maxRetries are left out; with maxRetries 5, a row at
        // 4 retries is queued and one at 5 is not.
        criteria.andRetriesLessThan(callBackRetryService.getCallbackRetryProperties().getMaxRetries());
        // startDay is added to now as days, so a window into the past needs a negative value:
        // startDay -7 keeps rows created within the last seven days.
        criteria.andCreateTimeGreaterThan(DateUtils.addDays(new Date(), callBackRetryService.getCallbackRetryProperties().getStartDay()));
        // Newest rows are queued first, but every row gets the same fixed delay.
        processCallbackRetryExample.setOrderByClause("id desc");
        // WithBLOBs: the plain selectByExample leaves out agent_client, which the retry task parses.
        List<ProcessCallbackRetry> processCallbackRetries = callBackRetryService.getProcessCallbackRetryMapper().selectByExampleWithBLOBs(processCallbackRetryExample);
        if (null != processCallbackRetries) {
            // isInsert is false because these rows already exist in the table.
            processCallbackRetries.forEach(callback -> addDelayTask(callback, false));
        }
    }

    /**
     * 重试外部操作, 需要定义到体内
     *
     * @param processCallbackRetry
     * @param agentClient
     */
    @Transactional(rollbackFor = Exception.class)
    public Object retryExternal(ProcessCallbackRetry processCallbackRetry, AgentClient<?> agentClient) {
        // 更新callback状态
        callBackRetryService.updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.SYNC);
        // The row is marked SYNC before the call runs; the annotation requests rollback for any
        // exception, checked ones included.
        return execute(agentClient);
    }

    /**
     * 进行AgentClient的执行
     */
    public Object execute(AgentClient<?> agentClient) {
        // A fresh default AgentConfig is built for each call rather than reusing the agentConfig
        // field.
        return AgentHandler.execute(agentClient, new AgentConfig());
    }

    /**
     * 对AgentClient添加头信息
     */
    public void addHeaders(AgentClient<?> agentClient, Map<String, String> defaultHeaders, boolean withToken) {
        Map<String, String> headers = agentClient.getHeaders();
        if (null == headers) {
            headers = Maps.newHashMap();
        }
        // Default headers overwrite any header of the same name already on the client.
        headers.putAll(defaultHeaders);
        if (withToken) {
            try {
                // Any token failure, checked or not, is rethrown as a CommonException with the
                // user-centre error status, which callAgentClient catches like a failed request.
                addServiceToken(headers);
            } catch (Exception e) {
                String error = "获取服务Token失败, 原因 : " + e.getMessage();
                log.warn(error);
                throw new CommonException(CommonStatusCode.CALL_USER_CENTER_ERROR.status, error);
            }
        }
    }

    /**
     * 添加服务授权的token
     *
     * @param headers
     */
    public void addServiceToken(Map<String, String> headers) throws IOException {
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();
        // The token's key becomes the header name, so a default header with that name is replaced.
        headers.put(token.getKey(), token.getValue());
    }

    public void addDelayTask(ProcessCallbackRetry processCallbackRetry, boolean isInsert) {
        // The delay queue is built only when retries are enabled, so this guard returns before the
        // queue would be used while it is null.
        if (!callBackRetryService.getCallbackRetryProperties().isEnable()) {
            log.warn("当前模式 [callbackRetryProperties.isEnable() == false], 不支持重试!");
            return;
        }
        if (isInsert) {
            // New failures are stored first, so the row outlives a restart and can be picked up by
            // the next startup scan.
            callBackRetryService.insertCallbackRetry(processCallbackRetry);
        }
        // Fixed 10-second delay; the task gets this service so it can call back into it when it
        // runs.
        callBackRetryService.getDelayQueueManager()
                .put(new CallBackRetryTask(processCallbackRetry, this), 10, TimeUnit.SECONDS);
    }
}
