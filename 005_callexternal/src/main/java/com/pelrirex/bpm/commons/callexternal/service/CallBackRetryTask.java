/*
 * Runnable placed on the delay queue for a stored callback retry. On each run it asks CoreService
 * to handle the record synchronously. On failure it counts the attempt, requeues itself twenty
 * seconds later and persists the new count. A non-positive maximum from CoreService removes the
 * limit on attempts.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *回调重试任务
 */
public class CallBackRetryTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(CallBackRetryTask.class);

    private ProcessCallbackRetry processCallbackRetry;

    private CoreService coreService;

    public CallBackRetryTask(ProcessCallbackRetry processCallbackRetry, CoreService coreService) {
        this.processCallbackRetry = processCallbackRetry;
        this.coreService = coreService;
    }

    @Override
    public void run() {
        if (null != this.processCallbackRetry ) {
            // Records loaded without a retry count start at zero, so the comparison and the
            // increment below do not fail on null.
            if (null == this.processCallbackRetry.getRetries()) {
                this.processCallbackRetry.setRetries(0);
            }
            // With maxRetries 3, runs with retries 0, 1 and 2 proceed; once retries reaches 3 the
            // task does nothing and is not queued again.
            if (0 >= coreService.getMaxRetries() || this.processCallbackRetry.getRetries() < coreService.getMaxRetries()) {
                try {
                    coreService.updateCallbackRetrySync(processCallbackRetry);
                } catch (Exception e) {
                    //更新次数
                    this.processCallbackRetry.setRetries(this.processCallbackRetry.getRetries() + 1);
                    // The same instance is requeued before the count is saved, so if the database
                    // update fails only a warning is logged, while the in-memory count has still
                    // advanced.
                    DelayQueueManager.put(this, 20000L, TimeUnit.MILLISECONDS);
                    try {
                        coreService.updateCallbackRetry(this.processCallbackRetry);
                    } catch (Exception ex) {
                        log.warn("更新callback-retry次数失败.");
                    }
                }
            }
        }
    }
}
