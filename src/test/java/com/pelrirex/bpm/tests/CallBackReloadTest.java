/*
 * Stores four callback retry rows through the test context, all aimed at one MockWebServer but
 * differing in status, retry count or age, then starts a second, non-web application with retry
 * enabled over them. The test expects one request, for /due, checks that its header and body
 * survived storage, waits for that row to turn SYNC, and then checks that no further request
 * arrives. Every stored row is deleted by unique id in finally, whatever the outcome.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.service.callback.service.CallExternalService;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * Starting the application with callback.retry.enable=true re-queues the stored NOT_SYNC
 * rows created within start-day days and under max-retries. The rows are stored through the
 * default (retry disabled) test context, then a second application is started over them.
 */
class CallBackReloadTest extends IntegrationTest {

    @Autowired
    private CallExternalService callExternalService;

    @Autowired
    private ProcessCallbackRetryMapper retryMapper;

    @Test
    void startWithRetryEnabledReloadsStoredNotSyncRows() throws Exception {
        // One empty 200 reply per stored row, so a row that was wrongly reloaded would still be
        // answered and show up as an extra request.
        MockWebServer target = new MockWebServer();
        for (int i = 0; i < 4; i++) {
            target.enqueue(new MockResponse());
        }
        target.start();
        // A random run id keeps unique ids distinct between runs and is sent as the x-run header,
        // tying the received request to this run.
        String run = "reload-test-" + UUID.randomUUID();
        List<String> ids = new ArrayList<>();
        try {
            // Inserted first, so it is queued last (rows are queued newest first).
            String due = store(ids, target, run, "/due", 1, BpmSyncStatusCode.NOT_SYNC, 0);
            // Already SYNC, so it is not eligible for reload.
            store(ids, target, run, "/synced", 0, BpmSyncStatusCode.SYNC, 0);
            // retries 2 equals max-retries 2 below, so it is not eligible.
            store(ids, target, run, "/spent", 2, BpmSyncStatusCode.NOT_SYNC, 0);
            // Created 3 days ago, older than start-day -2, so it is excluded despite 0 retries.
            store(ids, target, run, "/old", 0, BpmSyncStatusCode.NOT_SYNC, -3);

            // The second application reads the same database; bpm.user.center.host points it at
            // UserCenterStubServer.
            try (ConfigurableApplicationContext ignored = new SpringApplicationBuilder(TestApplication.class)
                    .web(WebApplicationType.NONE)
                    .properties("callback.retry.enable=true",
                            "callback.retry.max-retries=2",
                            "callback.retry.start-day=-2",
                            "bpm.user.center.host=" + UserCenterStubServer.url())
                    .run()) {
                // Waits up to 20 s for the reloaded call and returns null on timeout, which the
                // next line reports.
                RecordedRequest call = target.takeRequest(20, SECONDS);
                assertThat(call).as("reloaded call").isNotNull();
                assertThat(call.getPath()).isEqualTo("/due");
                assertThat(call.getHeader("x-run")).isEqualTo(run);
                assertThat(call.getBody().readUtf8()).isEqualTo("{\"step\":\"/due\"}");
                // The 200 reply should flip the row to SYNC; the status is polled because the test
                // does not wait on the update itself.
                assertThat(awaitStatus(due, BpmSyncStatusCode.SYNC)).isTrue();
                // The other rows, queued at the same moment, are not called.
                assertThat(target.takeRequest(2, SECONDS)).isNull();
            }
        } finally {
            target.shutdown();
            for (String id : ids) {
                // Deletes every row this test stored, including those never called.
                retryMapper.deleteByExample(byUniqueId(id));
            }
        }
    }

    /**
     * Stores a retry row as CallExternalService builds it, with the given retries, status and age.
     */
    private String store(List<String> ids, MockWebServer target, String run, String path,
                         int retries, BpmSyncStatusCode status, int ageDays) {
        // A POST carrying the run header and a body that names the path, e.g. {"step":"/due"}.
        AgentClient<Object> client = new AgentClient.AgentClientBuilder<>(target.url(path).toString(), SupportMethod.POST)
                .headers(Collections.singletonMap("x-run", run))
                .body(Collections.singletonMap("step", path))
                .builder();
        // For example reload-test-<uuid>/due; the id is added to ids before the insert so cleanup
        // covers it.
        String uniqueId = run + path;
        ids.add(uniqueId);
        // The service turns the client into a row, and the test then overrides retries, status and
        // createTime before inserting the row directly through the mapper.
        ProcessCallbackRetry row = callExternalService.generateProcessCallbackRetry(client, uniqueId);
        row.setRetries(retries);
        row.setStatus(status.getCode());
        // ageDays is added to now, so -3 dates the row three days back and 0 leaves it current.
        row.setCreateTime(DateUtils.addDays(new Date(), ageDays));
        retryMapper.insert(row);
        return uniqueId;
    }

    /**
     * Polls 50 times at 100 ms, about 5 s, and returns false instead of failing so the caller's
     * assertion reports it.
     */
    private boolean awaitStatus(String uniqueId, BpmSyncStatusCode status) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            List<ProcessCallbackRetry> rows = retryMapper.selectByExample(byUniqueId(uniqueId));
            if (rows.size() == 1 && status.getCode().equals(rows.get(0).getStatus())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static ProcessCallbackRetryExample byUniqueId(String uniqueId) {
        ProcessCallbackRetryExample example = new ProcessCallbackRetryExample();
        example.createCriteria().andUniqueIdEqualTo(uniqueId);
        return example;
    }
}
