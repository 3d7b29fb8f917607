/*
 * Runs one retry of a stored external callback on a pool thread. While the record's retry count is
 * below the configured maximum, it rebuilds the AgentClient from the record's stored JSON and asks
 * CallBackCoreService to call it again.
 */
package com.pelrirex.bpm.commons.service.callback.task;

import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.parser.utils.ObjectMapperUtils;
import com.pelrirex.bpm.commons.service.callback.service.CallBackCoreService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallBackRetryTask implements Runnable {

    private final static Logger log = LoggerFactory.getLogger(CallBackRetryTask.class);

    private ProcessCallbackRetry processCallbackRetry;

    private CallBackCoreService callBackCoreService;


    public CallBackRetryTask(ProcessCallbackRetry processCallbackRetry,
                             CallBackCoreService callBackCoreService){
        this.processCallbackRetry = processCallbackRetry;
        this.callBackCoreService = callBackCoreService;
    }

    @Override
    public void run() {
        if (null != processCallbackRetry) {
            // A record with no count yet is treated as having 3 retries before the limit check.
            if (null == processCallbackRetry.getRetries()) {
                processCallbackRetry.setRetries(3);
            }
            // The limit comes from CallbackRetryProperties through the retry service, so the call
            // happens only while retries is strictly below maxRetries.
            if (processCallbackRetry.getRetries() < callBackCoreService.getCallBackRetryService().getCallbackRetryProperties().getMaxRetries()) {
                try {
                    AgentClient agentClient = ObjectMapperUtils.json2Object(processCallbackRetry.getAgentClient(), AgentClient.class);
                    callBackCoreService.retryExternal(processCallbackRetry,agentClient);
                } catch (Exception e) {
                   // Any failure, whether from parsing the JSON or from the call, is swallowed
                   // here and handed to incrementRetry with this task and its record.
                   callBackCoreService.getCallBackRetryService().incrementRetry(this,processCallbackRetry);
                }

            }
        }

    }

}
