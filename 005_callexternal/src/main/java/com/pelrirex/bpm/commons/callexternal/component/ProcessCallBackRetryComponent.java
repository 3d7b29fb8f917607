/*
 * On startup, when callback retry is enabled, loads pending callback retry records from the
 * database and hands each one to CoreService.addDelayTask for scheduling. A record is picked when
 * its status is NOT_SYNC, its origin service type is in the configured list, its retry count is
 * below maxRetries and it was created after now plus startDay days. The query runs on a named
 * thread that the startup thread joins at once, so bean initialization waits until every selected
 * record has been queued.
 */
package com.pelrirex.bpm.commons.callexternal.component;

import com.pelrirex.bpm.commons.callexternal.service.CoreService;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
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

/**
 * 扫表查库
 */
@Service
@Data
public class ProcessCallBackRetryComponent {

    private static final Logger log = LoggerFactory.getLogger(ProcessCallBackRetryComponent.class);

    @Autowired
    private CoreService coreService;

    /**
     * Runs once after injection; with enable left at its default of false, no scan happens.
     */
    @PostConstruct
    public void start(){
        if(coreService.getCallbackRetryProperties().isEnable()){
            checkDB();
        }
    }

    /**
     * 启动服务时查询数据库中未回调的信息
     * 若存在需要定时调用的任务，装入定时中
     */
    public void checkDB(){
        // The separate thread gives the scan its own name in logs, but the join right after makes
        // the work synchronous for startup.
        Thread checkFromDB = new Thread(new Runnable(){
            @Override
            public void run() {
                check();
            }
        });
        checkFromDB.setName("CheckCallBackRetryExecutor");
        checkFromDB.start();
        log.info("开启" + checkFromDB.getName() + "线程.");
        try {
            // If check() throws, the scan thread ends and join still returns, so startup goes on
            // with whatever records were queued before the failure.
            checkFromDB.join();
            log.info("关闭" + checkFromDB.getName() + "线程.");
        } catch (InterruptedException e) {
            // On interrupt the trace is printed and startup continues while the scan thread may
            // still be running.
            e.printStackTrace();
        }
    }

    private void check(){
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andStatusEqualTo(BpmSyncStatusCode.NOT_SYNC.getCode());
        criteria.andOriginServiceTypeIn(coreService.getCallbackRetryProperties().getOriginServiceType());
        // With the default maxRetries of 3, records with retries 0, 1 or 2 are picked and those at
        // 3 or more are left alone.
        criteria.andRetriesLessThan(coreService.getCallbackRetryProperties().getMaxRetries());
        // startDay is added as days, so the default -30 selects records created in the last 30
        // days.
        criteria.andCreateTimeGreaterThan(DateUtils.addDays(new Date(), coreService.getCallbackRetryProperties().getStartDay()));
        // Newest ids come first, so newer records are queued before older ones.
        processCallbackRetryExample.setOrderByClause("id desc");
        List<ProcessCallbackRetry> processCallbackRetries =
                coreService.getProcessCallbackRetryMapper().selectByExample(processCallbackRetryExample);

        if(null != processCallbackRetries){
            processCallbackRetries.forEach(coreService::addDelayTask);
        }
    }

}
