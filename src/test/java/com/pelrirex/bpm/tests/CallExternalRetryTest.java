/*
 * Calls CallExternalService.callAgentClient against a fresh MockWebServer for each test and
 * inspects process_callback_retry through the mapper. A failed call with needRetry leaves a row
 * with retries 0 and NOT_SYNC; the tests then wait for the delayed retry request and poll the row
 * until the retry's outcome is written. Every unique id a test uses is collected in storedIds and
 * deleted after the test. The nested class runs a failing call in a context with retry disabled.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.agent.model.AgentClient;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.service.callback.service.CallExternalService;
import com.pelrirex.bpm.commons.support.common.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.NestedTestConfiguration;
import org.springframework.test.context.TestPropertySource;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.springframework.test.context.NestedTestConfiguration.EnclosingConfiguration.OVERRIDE;

/**
 * CallExternalService.callAgentClient against a MockWebServer target. A failed call with
 * needRetry is stored in process_callback_retry and retried from the delay queue (10 s, fixed in
 * the code); callback.retry.max-retries=1 keeps the failing case to a single retry.
 */
@TestPropertySource(properties = {"callback.retry.enable=true", "callback.retry.max-retries=1"})
class CallExternalRetryTest extends IntegrationTest {

    private static final String NOT_SYNC = BpmSyncStatusCode.NOT_SYNC.getCode();

    @Autowired
    private CallExternalService callExternalService;

    @Autowired
    private ProcessCallbackRetryMapper retryMapper;

    private MockWebServer target;

    // Ids to delete after each test; the blank-id test adds the UUID the service generated.
    private final List<String> storedIds = new ArrayList<>();

    @BeforeEach
    void startTarget() throws Exception {
        target = new MockWebServer();
        target.start();
    }

    @AfterEach
    void cleanUp() throws Exception {
        target.shutdown();
        for (String id : storedIds) {
            retryMapper.deleteByExample(byUniqueId(id));
        }
    }

    @Test
    void failedCallIsStoredAndRetriedFromTheDelayQueueUntilSync() throws Exception {
        // 500 then 200: the first call fails and is stored, and the queued retry succeeds.
        target.enqueue(new MockResponse().setResponseCode(500));
        target.enqueue(new MockResponse());
        String uniqueId = uniqueId();

        // The client carries no headers, so the x-tenant header and the app token seen on the
        // request are added by the service.
        callExternalService.callAgentClient(client("/hook"), Collections.singletonMap("x-tenant", "3001"), uniqueId, true);

        RecordedRequest first = target.takeRequest(5, SECONDS);
        assertThat(first.getHeader("x-tenant")).isEqualTo("3001");
        assertThat(first.getHeader(UserCenterProperties.X_APP_TOKEN)).isNotBlank();
        // The predicate accepts any row, so this only waits for the row to exist.
        ProcessCallbackRetry row = awaitRow(uniqueId, r -> true);
        assertThat(row.getRetries()).isZero();
        assertThat(row.getStatus()).isEqualTo(NOT_SYNC);
        // The stored agent client is text that contains the target URL.
        assertThat(row.getAgentClient()).contains(target.url("/hook").toString());

        // Waits up to 20 s because the retry is delayed 10 s.
        RecordedRequest retry = target.takeRequest(20, SECONDS);
        assertThat(retry).as("retry from the delay queue").isNotNull();
        assertThat(retry.getPath()).isEqualTo("/hook");
        assertThat(retry.getHeader("x-tenant")).isEqualTo("3001");
        // The retry replays the first call's tenant header, token and body unchanged.
        assertThat(retry.getHeader(UserCenterProperties.X_APP_TOKEN)).isEqualTo(first.getHeader(UserCenterProperties.X_APP_TOKEN));
        assertThat(retry.getBody().readUtf8()).isEqualTo(first.getBody().readUtf8());
        // A successful retry sets SYNC but leaves retries at 0; here only the failed retry in the
        // next test raises it.
        assertThat(awaitRow(uniqueId, r -> BpmSyncStatusCode.SYNC.getCode().equals(r.getStatus())).getRetries()).isZero();
    }

    @Test
    void blankIdGetsAUuidAndFailuresRaiseRetriesUntilMaxRetries() throws Exception {
        // Three 500 replies: the first call, the one retry, and a spare that must stay unused.
        for (int i = 0; i < 3; i++) {
            target.enqueue(new MockResponse().setResponseCode(500));
        }
        // Lower bound for the createTime filter below, set 2 s back.
        Date before = new Date(System.currentTimeMillis() - 2000);
        String url = target.url("/down").toString();

        // A blank id of one space makes the service generate a UUID, so the row is found by
        // createTime and target URL instead.
        callExternalService.callAgentClient(client("/down"), Collections.emptyMap(), " ", true);

        ProcessCallbackRetryExample recent = new ProcessCallbackRetryExample();
        recent.createCriteria().andCreateTimeGreaterThanOrEqualTo(before);
        ProcessCallbackRetry row = retryMapper.selectByExampleWithBLOBs(recent).stream()
                .filter(r -> null != r.getAgentClient() && r.getAgentClient().contains(url)).findFirst().orElse(null);
        assertThat(row).as("row stored for the blank id").isNotNull();
        storedIds.add(row.getUniqueId());
        // The round trip through UUID.fromString passes only if the stored id is a UUID in
        // canonical form.
        assertThat(UUID.fromString(row.getUniqueId()).toString()).isEqualTo(row.getUniqueId());

        assertThat(target.takeRequest(5, SECONDS)).isNotNull();
        assertThat(target.takeRequest(20, SECONDS)).as("the one retry").isNotNull();
        // After the failed retry, retries is 1, equal to max-retries 1, and the row stays
        // NOT_SYNC.
        assertThat(awaitRow(row.getUniqueId(), r -> r.getRetries() == 1).getStatus()).isEqualTo(NOT_SYNC);
        // The failed retry re-queued itself for 10 s later; at retries == max-retries it must not call.
        assertThat(target.takeRequest(13, SECONDS)).as("a call past max-retries").isNull();
    }

    @Test
    void successAndCallsWithoutRetryStoreNothing() throws Exception {
        // One reply per call: 200 for /ok and 500 for /fails, so both are consumed and the count
        // is 2.
        target.enqueue(new MockResponse());
        target.enqueue(new MockResponse().setResponseCode(500));
        String succeeded = uniqueId();
        String notRetried = uniqueId();

        callExternalService.callAgentClient(client("/ok"), Collections.emptyMap(), succeeded, true);
        // With needRetry false the failure is swallowed: nothing is thrown and no row is stored.
        assertThatCode(() -> callExternalService.callAgentClient(client("/fails"), Collections.emptyMap(), notRetried, false))
                .doesNotThrowAnyException();

        assertThat(target.getRequestCount()).isEqualTo(2);
        assertThat(retryMapper.countByExample(byUniqueId(succeeded))).isZero();
        assertThat(retryMapper.countByExample(byUniqueId(notRetried))).isZero();
    }

    /**
     * callback.retry.enable=false, the library's default: the other tests' context.
     */
    @Nested
    @NestedTestConfiguration(OVERRIDE)
    class RetryDisabled extends IntegrationTest {

        @Autowired
        private CallExternalService disabledService;

        @Test
        void failedCallIsNeitherStoredNorQueued() {
            // target and storedIds belong to the outer instance, whose @BeforeEach and @AfterEach
            // still run around this test.
            target.enqueue(new MockResponse().setResponseCode(500));
            String uniqueId = uniqueId();

            // With no delay queue in this context, queuing the retry would throw here.
            assertThatCode(() -> disabledService.callAgentClient(client("/hook"), Collections.emptyMap(), uniqueId, true))
                    .doesNotThrowAnyException();

            // Exactly one request, so the failure was neither retried nor stored.
            assertThat(target.getRequestCount()).isEqualTo(1);
            assertThat(retryMapper.countByExample(byUniqueId(uniqueId))).isZero();
        }
    }

    // The id is recorded before use, so cleanup covers it whether or not a row is stored.
    private String uniqueId() {
        String id = "retry-test-" + UUID.randomUUID();
        storedIds.add(id);
        return id;
    }

    // A POST with no headers and a body naming the path, e.g. {"step":"/hook"}.
    private AgentClient<Object> client(String path) {
        return new AgentClient.AgentClientBuilder<>(target.url(path).toString(), SupportMethod.POST)
                .body(Collections.singletonMap("step", path))
                .builder();
    }

    private static ProcessCallbackRetryExample byUniqueId(String uniqueId) {
        ProcessCallbackRetryExample example = new ProcessCallbackRetryExample();
        example.createCriteria().andUniqueIdEqualTo(uniqueId);
        return example;
    }

    /**
     * The row of uniqueId once it matches, waiting up to 5 s for the retry thread's update.
     */
    private ProcessCallbackRetry awaitRow(String uniqueId, Predicate<ProcessCallbackRetry> until) throws InterruptedException {
        ProcessCallbackRetry row = null;
        for (int i = 0; i < 50; i++) {
            List<ProcessCallbackRetry> rows = retryMapper.selectByExampleWithBLOBs(byUniqueId(uniqueId));
            // A unique id must map to at most one row, so a duplicate fails the test at once.
            assertThat(rows).hasSizeLessThanOrEqualTo(1);
            row = rows.isEmpty() ? null : rows.get(0);
            if (null != row && until.test(row)) {
                return row;
            }
            Thread.sleep(100);
        }
        // After 50 polls at 100 ms it fails, showing the last row seen, or null if none appeared.
        throw new AssertionError("row " + uniqueId + " never matched, last: " + row);
    }
}
