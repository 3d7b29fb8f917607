/*
 * Holds the retry settings, the MyBatis mapper for the retry table and the delay queue, and
 * performs the table writes used during retries. The queue is created in the constructor only when
 * retries are enabled, so it is null otherwise. Updates match rows by uniqueId and also stamp
 * status and updateTime onto the object passed in. incrementRetry requeues a failed task and then
 * stores the higher retry count with status NOT_SYNC, so the row stays eligible for the startup
 * scan while it is under the limit.
 */
package com.pelrirex.bpm.commons.service.callback.service;

import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.service.config.CallbackRetryProperties;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Description: callback重试服务
 */
@Service
@Data
public class CallBackRetryService {

    private static final Logger log = LoggerFactory.getLogger(CallBackRetryService.class);

    /**
     * 处理callback重试的使用的mapper
     */
    @Autowired
    private ProcessCallbackRetryMapper processCallbackRetryMapper;

    /**
     * callback重试配置属性
     */
    private CallbackRetryProperties callbackRetryProperties;

    /**
     * 延时队列管理器
     */
    private DelayQueueManager delayQueueManager;

    public CallBackRetryService(@Autowired CallbackRetryProperties callbackRetryProperties) {
        this.callbackRetryProperties = callbackRetryProperties;
        if (callbackRetryProperties.isEnable()) {
            // workName and retryPoolSize go straight to the queue manager; with retries disabled
            // no queue manager is created.
            this.delayQueueManager = new DelayQueueManager(callbackRetryProperties.getWorkName(),
                    callbackRetryProperties.getRetryPoolSize());
        }
    }

    /**
     * 插入callbackRetry数据
     *
     * @param processCallbackRetry
     */
    public void insertCallbackRetry(ProcessCallbackRetry processCallbackRetry) {
        processCallbackRetryMapper.insert(processCallbackRetry);
    }

    /**
     * 根据processCallbackRetry进行数据的更新
     *
     * @param processCallbackRetry
     * @param status
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry, @Valid @NotNull BpmSyncStatusCode status) {
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        // Every row carrying this uniqueId is updated; the object's id plays no part in the match.
        criteria.andUniqueIdEqualTo(processCallbackRetry.getUniqueId());
        // Status and time are set on the caller's object itself, so it reflects the new state
        // afterwards.
        processCallbackRetry.setStatus(status.getCode());
        processCallbackRetry.setUpdateTime(new Date());
        // The selective update writes only non-null fields, so fields left null on the object keep
        // their stored values.
        processCallbackRetryMapper.updateByExampleSelective(processCallbackRetry, processCallbackRetryExample);
    }

    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry) {
        // Resets the row to NOT_SYNC, which replaces the SYNC mark set by retryExternal and keeps
        // the row inside the scan's status filter.
        updateCallbackRetry(processCallbackRetry, BpmSyncStatusCode.NOT_SYNC);
    }

    /**
     * 发现callback操作失败, 需要自增重试次数
     *
     * @param processCallbackRetry
     */
    public void incrementRetry(Runnable runnable, ProcessCallbackRetry processCallbackRetry) {
        // The count rises in memory first, and this method checks no maximum: retries 2 becomes 3
        // and is stored by the update below.
        processCallbackRetry.setRetries(processCallbackRetry.getRetries() + 1);
        // The task is requeued before the update, so a database failure, which is only logged,
        // does not stop the next attempt.
        this.delayQueueManager.put(runnable, 10, TimeUnit.SECONDS);
        try {
            updateCallbackRetry(processCallbackRetry);
        } catch (Exception ex) {
            log.warn("更新callback-retry次数失败.");
        }
    }

}
