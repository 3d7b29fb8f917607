/*
 * Checks the notice senders against a MockWebServer that plays the message service.
 * NoticeTransponder posts the NoticeInfo as JSON to a tenant path chosen by the notice type, with
 * the given token in the xforce-saas-token header. A refusing reply or failed attempts raise
 * MESSAGE_SENDER_ERROR, and DINGDING, CALLBACK and sends without a token return false without any
 * request. NoticeSender posts to a full url with the user-center token. A separate small context
 * shows that the two enable annotations bind TriggerNoticeProperties. Each test gets a new server
 * and a NoticeInfo whose host is that server and whose tenant is t1.
 */
package com.pelrirex.bpm.tests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrirex.bpm.commons.notice.adapt.NoticeSender;
import com.pelrirex.bpm.commons.notice.adapt.NoticeTransponder;
import com.pelrirex.bpm.commons.notice.config.EnableTriggerNoticeConfiguration;
import com.pelrirex.bpm.commons.notice.config.TriggerNoticeProperties;
import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;
import com.pelrirex.bpm.commons.notice.model.NoticeType;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.config.EnableUserCenterConfiguration;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Notices, with MockWebServer as the message service and the stand-in for the
 * user-center token.
 */
class NoticeTest extends IntegrationTest {

    /**
     * A reply with code 0 counts as a successful send.
     */
    private static final String OK = "{\"code\":0,\"message\":\"success\"}";

    @Autowired
    private NoticeTransponder noticeTransponder;

    @Autowired
    private NoticeSender noticeSender;

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * A new server is started before each test and shut down after it, so queued responses and
     * recorded requests never leak between tests.
     */
    private MockWebServer messageService;

    /**
     * The host and the tenant id are set before each test. The tenant becomes the first path
     * segment, as in /t1/message/v1/messages.
     */
    private NoticeInfo info;

    /** A host application that enables the notices (whose sender needs the user center). */
    @Configuration
    @EnableTriggerNoticeConfiguration
    @EnableUserCenterConfiguration
    static class NoticesOnly {
    }

    @BeforeEach
    void startMessageService() throws IOException {
        messageService = new MockWebServer();
        messageService.start();
        info = new NoticeInfo();
        // url("/") ends with a slash. The email and SMS test strips it, and both forms lead to the
        // same paths.
        info.setHost(messageService.url("/").toString());
        info.setTenantId("t1");
    }

    @AfterEach
    void stopMessageService() throws IOException {
        messageService.shutdown();
    }

    @Test
    void messageIsPostedAsJsonWithTheTokenHeader() throws Exception {
        messageService.enqueue(new MockResponse().setBody(OK));

        assertThat(noticeTransponder.send(NoticeType.MESSAGE, "saas-token", info)).isTrue();

        RecordedRequest request = messageService.takeRequest(1, TimeUnit.SECONDS);
        assertThat(request.getMethod()).isEqualTo("POST");
        // For MESSAGE the path is the tenant, then message/v1/messages.
        assertThat(request.getPath()).isEqualTo("/t1/message/v1/messages");
        assertThat(request.getHeader("xforce-saas-token")).isEqualTo("saas-token");
        assertThat(request.getHeader("Content-Type")).startsWith("application/json");
        // The body is the NoticeInfo itself, so its host and tenantId appear in the JSON.
        assertThat(new ObjectMapper().readValue(request.getBody().readUtf8(), Map.class))
                .containsEntry("host", info.getHost()).containsEntry("tenantId", "t1");
    }

    @Test
    void emailAndSmsPostToTheirOwnPaths() throws Exception {
        messageService.enqueue(new MockResponse().setBody(OK));
        messageService.enqueue(new MockResponse().setBody(OK));
        // The "/$" pattern removes only one trailing slash.
        info.setHost(info.getHost().replaceAll("/$", ""));

        assertThat(noticeTransponder.send(NoticeType.EMAIL, "saas-token", info)).isTrue();
        assertThat(noticeTransponder.send(NoticeType.SMS, "saas-token", info)).isTrue();

        // takeRequest returns requests in the order they were sent, so the email request comes
        // before the SMS request.
        RecordedRequest email = messageService.takeRequest(1, TimeUnit.SECONDS);
        assertThat(email.getPath()).isEqualTo("/t1/message/v1/email");
        assertThat(email.getHeader("xforce-saas-token")).isEqualTo("saas-token");
        RecordedRequest sms = messageService.takeRequest(1, TimeUnit.SECONDS);
        assertThat(sms.getPath()).isEqualTo("/t1/message/v1/sms");
        assertThat(sms.getHeader("xforce-saas-token")).isEqualTo("saas-token");
    }

    @Test
    void aRefusedOrFailedSendIsAMessageSenderError() {
        // Even with HTTP 200, a code other than 0 in the reply is an error.
        messageService.enqueue(new MockResponse().setBody("{\"code\":5001,\"message\":\"refused\"}"));
        assertThatThrownBy(() -> noticeTransponder.send(NoticeType.MESSAGE, "saas-token", info))
                .isInstanceOfSatisfying(CommonException.class,
                        e -> assertThat(e.getCode()).isEqualTo(CommonStatusCode.MESSAGE_SENDER_ERROR.status));

        // one retry: both attempts fail
        messageService.enqueue(new MockResponse().setResponseCode(500));
        // Two 500 responses are queued so that the retry also meets a failure rather than an
        // unqueued reply.
        messageService.enqueue(new MockResponse().setResponseCode(500));
        assertThatThrownBy(() -> noticeTransponder.send(NoticeType.SMS, "saas-token", info))
                .isInstanceOfSatisfying(CommonException.class,
                        e -> assertThat(e.getCode()).isEqualTo(CommonStatusCode.MESSAGE_SENDER_ERROR.status));
    }

    @Test
    void dingDingCallbackAndSendsWithoutTokenAnswerFalse() {
        // DINGDING and CALLBACK return false, and the request count below shows that nothing was
        // sent.
        assertThat(noticeTransponder.send(NoticeType.DINGDING, "saas-token", info)).isFalse();
        assertThat(noticeTransponder.send(NoticeType.CALLBACK, "saas-token", info)).isFalse();
        for (NoticeType type : NoticeType.values()) {
            // The overload without a token returns false for every notice type.
            assertThat(noticeTransponder.send(type, info)).as(type.name()).isFalse();
        }
        assertThat(messageService.getRequestCount()).isZero();
    }

    @Test
    void noticeSenderPostsWithTheUserCenterToken() throws Exception {
        // An empty 200 reply is enough for sendMessage to return true.
        messageService.enqueue(new MockResponse());

        String url = messageService.url("/notify").toString();
        assertThat(noticeSender.sendMessage(url, Collections.singletonMap("title", "hello"))).isTrue();

        RecordedRequest request = messageService.takeRequest(1, TimeUnit.SECONDS);
        assertThat(request.getMethod()).isEqualTo("POST");
        assertThat(request.getPath()).isEqualTo("/notify");
        // The header must match the token that AuthRemoteAgent currently holds.
        assertThat(request.getHeader("x-app-token")).isEqualTo(authRemoteAgent.getToken().getValue());
        // The map is sent as compact JSON, and the exact string compare depends on that.
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"title\":\"hello\"}");

        messageService.enqueue(new MockResponse().setResponseCode(503));
        // A 503 from the target raises MESSAGE_SENDER_ERROR, just as a failed transponder send
        // does.
        assertThatThrownBy(() -> noticeSender.sendMessage(url, "{}"))
                .isInstanceOfSatisfying(CommonException.class,
                        e -> assertThat(e.getCode()).isEqualTo(CommonStatusCode.MESSAGE_SENDER_ERROR.status));
    }

    @Test
    void enableTriggerNoticeConfigurationBindsTriggerNoticeProperties() {
        // ApplicationContextRunner builds a small context of its own, apart from the
        // SpringBootTest context. The kebab-case ding-ding-url binds to dingDingUrl through Spring
        // Boot's relaxed binding.
        new ApplicationContextRunner().withUserConfiguration(NoticesOnly.class)
                .withPropertyValues("trigger.notice.message-url=http://message", "trigger.notice.sms-url=http://sms",
                        "trigger.notice.email-url=http://email", "trigger.notice.ding-ding-url=http://dingding")
                .run(context -> assertThat(context.getBean(TriggerNoticeProperties.class))
                        .extracting(TriggerNoticeProperties::getMessageUrl, TriggerNoticeProperties::getSmsUrl,
                                TriggerNoticeProperties::getEmailUrl, TriggerNoticeProperties::getDingDingUrl)
                        .containsExactly("http://message", "http://sms", "http://email", "http://dingding"));
    }
}
