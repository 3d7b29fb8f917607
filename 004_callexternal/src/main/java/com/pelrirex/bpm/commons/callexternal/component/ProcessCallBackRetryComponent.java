/*
 * At startup, when callback.retry.enable is true, loads pending callback retry records from the
 * database and hands each one to CoreService.addDelayTask for another attempt. The query runs on a
 * named thread, but checkDB joins that thread, so bean initialisation waits until every matching
 * record has been queued. The retry limit and the time window come from CoreService, and check
 * writes a default maxRetries back to CoreService when it is unset.
 */
package com.pelrirex.bpm.commons.callexternal.component;

import com.pelrirex.bpm.commons.callexternal.service.CoreService;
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
public class ProcessCallBackRetryComponent {

    private final static Logger log = LoggerFactory.getLogger(ProcessCallBackRetryComponent.class);

    /**
     * Defaults to false when the property is missing, so without it no records are reloaded at
     * startup.
     */
    @Value("${callback.retry.enable:false}")
    private boolean enable;

    @Autowired
    private CoreService coreService;

    @PostConstruct
    public void start() {
        if (enable) {
            checkDB();
        }
    }

    public void checkDB() {
        Thread checkFromDB = new Thread(new Runnable() {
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
     * 查询未同步且未超过最大重试次数的回调记录，并加入延迟任务
     */
    private void check() {
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andStatusEqualTo(BpmSyncStatusCode.NOT_SYNC.getCode());
        criteria.andTypeIn(coreService.getCallbackServiceTypes());
        // A maxRetries of 0 is treated as unset and replaced by 3 on CoreService itself, so later
        // readers of getMaxRetries also see 3; records with retries 0 to 2 then match.
        if (0 == coreService.getMaxRetries()) {
            coreService.setMaxRetries(3);
        }
        criteria.andRetriesLessThan(coreService.getMaxRetries());
        // startDay is added to the current date and time; for example, a startDay of -7 keeps only
        // records created after the same moment seven days earlier.
        criteria.andCreateTimeGreaterThan(DateUtils.addDays(new Date(), coreService.getStartDay()));
        // Records with the highest id are queued first.
        processCallbackRetryExample.setOrderByClause("id desc");
        List<ProcessCallbackRetry> processCallbackRetries = coreService.getProcessCallbackRetryMapper().selectByExample(processCallbackRetryExample);
        if(null != processCallbackRetries) {
            processCallbackRetries.forEach(coreService::addDelayTask);
        }
    }
}
