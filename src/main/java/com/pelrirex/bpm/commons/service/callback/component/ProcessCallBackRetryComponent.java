/*
 * Reloads unfinished callback-retry rows from the database at startup and puts them back on
 * CallExternalCoreService's delay queue, but only when retrying is enabled. It uses that service's
 * retry properties and mapper through its getters. The scan runs on a named thread, but start()
 * joins that thread, so bean initialization waits until every matching row has been queued.
 */
package com.pelrirex.bpm.commons.service.callback.component;

import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.service.callback.service.CallExternalCoreService;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Data
@Service
public class ProcessCallBackRetryComponent {
    private static final Logger log = LoggerFactory.getLogger(ProcessCallBackRetryComponent.class);
    @Autowired
    private CallExternalCoreService callExternalCoreService;

    /**
     * Runs after injection, so callExternalCoreService is already set. The enable flag decides
     * whether the scan happens, which matches the service, since its delay queue exists only when
     * the flag is on.
     */
    @PostConstruct
    public void start() {
        if (this.callExternalCoreService.getCallbackRetryProperties().isEnable()) {
            checkDB();
        }
    }

    /**
     * Blocks the caller until check() finishes, because of join(). If the join is interrupted, the
     * stack trace is printed and the method returns while the scan thread keeps running.
     */
    public void checkDB() {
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
            checkFromDB.join();
            log.info("关闭" + checkFromDB.getName() + "线程.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects rows that are still NOT_SYNC, whose origin type is in the configured list, and whose
     * retries are below maxRetries. They must also be created after now plus startDay days, so a
     * startDay of -7 keeps only rows from the last seven days.
     */
    private void check() {
        ProcessCallbackRetryExample processCallbackRetryExample=new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andStatusEqualTo(BpmSyncStatusCode.NOT_SYNC.getCode());
        criteria.andOriginServiceTypeIn(this.callExternalCoreService.getCallbackRetryProperties().getOriginServiceType());
        criteria.andRetriesLessThan(this.callExternalCoreService.getCallbackRetryProperties().getMaxRetries());
        criteria.andCreateTimeGreaterThan(DateUtils.addDays(new Date(), this.callExternalCoreService.getCallbackRetryProperties().getStartDay()));
        // Newest ids come first, so recent rows are queued ahead of older ones.
        processCallbackRetryExample.setOrderByClause("id desc");
        List<ProcessCallbackRetry> processCallbackRetries = this.callExternalCoreService.getProcessCallbackRetryMapper().selectByExample(processCallbackRetryExample);
        // Each row is queued with isInsert false, because it already exists and must not be
        // inserted again. addDelayTask gives each row a 10-second delay.
        if(null!=processCallbackRetries)
            processCallbackRetries.forEach(callback -> this.callExternalCoreService.addDelayTask(callback, false));
    }
}
