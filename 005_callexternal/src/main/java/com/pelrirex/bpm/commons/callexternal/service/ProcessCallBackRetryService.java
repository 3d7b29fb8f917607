/*
 * At startup, when callback.retry.enable is true, reloads unfinished callback retries from the
 * database and hands each one to CoreService's delay queue. The scan runs on a named thread that
 * the startup method joins, so bean initialization waits until every matching row has been queued.
 * The service types, the retry limit, the day offset and the mapper all come from CoreService.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.support.dto.constant.BpmSyncStatusCode;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Data
public class ProcessCallBackRetryService {

    private static final Logger log = LoggerFactory.getLogger(ProcessCallBackRetryService.class);

    /**
     * Defaults to false, so the database scan runs only when the property is set.
     */
    @Value("${callback.retry.enable:false}")
    private boolean enable;

    @Autowired
    private CoreService coreService;

    @PostConstruct
    public void start() {
        if (this.enable) {
            this.checkDB();
        }
    }

    public void checkDB() {
        Thread checkFromDB = new Thread(new Runnable() {
            @Override
            public void run() {
                ProcessCallBackRetryService.this.check();
            }
        });
        checkFromDB.setName("CheckCallBackRetryExecutor");
        checkFromDB.start();
        log.info("开启"+checkFromDB.getName()+"线程.");

        try {
            // Joining makes checkDB block its caller until check returns; an interrupt is only
            // printed, and startup carries on.
            checkFromDB.join();
            log.info("关闭"+checkFromDB.getName()+"线程.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void check() {

        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        // Only rows not yet synchronized, and only those of one of the configured service types,
        // are reloaded.
        criteria.andStatusEqualTo(BpmSyncStatusCode.NOT_SYNC.getCode());
        criteria.andTypeIn(coreService.getCallbackServiceTypes());
        // A non-positive maximum means unlimited retries, so the retry-count filter is added only
        // for a positive limit, the same rule the retry tasks apply.
        if (0 < coreService.getMaxRetries()) {
            criteria.andRetriesLessThan(coreService.getMaxRetries());
        }
        // startDay is added to the current date, so a value of -7 keeps rows created in the last
        // seven days.
        criteria.andCreateTimeGreaterThan(DateUtils.addDays(new Date(), coreService.getStartDay()));

        // Newest rows are queued first.
        processCallbackRetryExample.setOrderByClause("id desc");

        List<ProcessCallbackRetry> processCallbackRetries = coreService.getProcessCallbackRetryMapper().selectByExample(processCallbackRetryExample);

        if (null != processCallbackRetries) {
            // Rows go straight to CoreService.addDelayTask, not through the facade's addDelayTask,
            // so they are not inserted a second time.
            processCallbackRetries.forEach(coreService:: addDelayTask);
        }

    }


}
