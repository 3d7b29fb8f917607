/*
 * Tests token handling in AuthRemoteAgent and the user, role and tenant lookups over HTTP. Most
 * tests use the beans injected from the shared test context. Others start a fresh context holding
 * only the user-center configuration, with property overrides, through an
 * ApplicationContextRunner. Lookup data comes from the stub server's data file. One test uses a
 * MockWebServer instead, to control the login replies and inspect the login request.
 */
package com.pelrirex.bpm.tests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.adapt.RolesQueryAdapt;
import com.pelrirex.bpm.commons.user.center.adapt.TenantQueryAdapt;
import com.pelrirex.bpm.commons.user.center.adapt.UserQueryAdapt;
import com.pelrirex.bpm.commons.user.center.config.EnableUserCenterConfiguration;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;
import com.pelrirex.bpm.commons.user.center.dto.RoleQuery;
import com.pelrirex.bpm.commons.user.center.dto.TenantQuery;
import com.pelrirex.bpm.commons.user.center.dto.UserQuery;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The user-center token (AuthRemoteAgent) and the user, role and tenant lookups,
 * against the stand-in and its data file.
 */
class UserCenterTest extends IntegrationTest {

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    @Autowired
    private UserQueryAdapt userQueryAdapt;

    @Autowired
    private RolesQueryAdapt rolesQueryAdapt;

    @Autowired
    private TenantQueryAdapt tenantQueryAdapt;

    /** A host application that enables the user center alone. */
    @Configuration
    @EnableUserCenterConfiguration
    static class UserCenterOnly {
    }

    /** The user center alone, on the stand-in, without an expiry. */
    private final ApplicationContextRunner userCenter = new ApplicationContextRunner()
            .withUserConfiguration(UserCenterOnly.class)
            .withPropertyValues("bpm.user.center.host=" + UserCenterStubServer.url(), "bpm.user.center.app-id=1",
                    "bpm.user.center.client-id=bpm-client", "bpm.user.center.secret=bpm-secret");

    @Test
    void getTokenLogsInAndReusesTheToken() throws IOException {
        // The first call logs in against the stub.
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();

        assertThat(token.getKey()).isEqualTo("x-app-token");
        assertThat(token.getValue()).startsWith("token-");
        // A second call returns the very same Token object, so the first one was kept.
        assertThat(authRemoteAgent.getToken()).isSameAs(token);
    }

    @Test
    void tokenIsRenewedAfterExpiryAndOnEveryCallWithoutOne() {
        // An expiry of 1, with a 1100 ms sleep, shows the expiry is counted in seconds. The token
        // is reused before it expires and replaced after.
        userCenter.withPropertyValues("bpm.user.center.expiry=1").run(context -> {
            AuthRemoteAgent agent = context.getBean(AuthRemoteAgent.class);
            AuthRemoteAgent.Token first = agent.getToken();
            assertThat(agent.getToken()).isSameAs(first);
            Thread.sleep(1100);
            assertThat(agent.getToken().getValue()).isNotEqualTo(first.getValue());
        });
        // The plain runner sets no expiry. With no expiry, each getToken logs in again, so two
        // calls in a row give different values.
        userCenter.run(context -> {
            AuthRemoteAgent agent = context.getBean(AuthRemoteAgent.class);
            assertThat(agent.getToken().getValue()).isNotEqualTo(agent.getToken().getValue());
        });
    }

    @Test
    void loginPostsClientAndSecretAndAFailedOrEmptyLoginGivesNoToken() throws Exception {
        // With a wrong secret the stub answers 401. getToken passes this on as an IOException,
        // while findUserById wraps the failure in a CommonException with the
        // CALL_USER_CENTER_ERROR status.
        userCenter.withPropertyValues("bpm.user.center.secret=wrong-secret").run(context -> {
            AuthRemoteAgent agent = context.getBean(AuthRemoteAgent.class);
            assertThatThrownBy(agent::getToken).isInstanceOf(IOException.class).hasMessageContaining("401");
            assertThatThrownBy(() -> agent.findUserById("1001"))
                    .isInstanceOfSatisfying(CommonException.class, e -> assertThat(e.getCode())
                            .isEqualTo(CommonStatusCode.CALL_USER_CENTER_ERROR.status));
        });
        // a login that answers no data is not kept: the next call logs in again
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer serves queued responses in order. The first login reply has code 0 but
            // no data, and the second carries "second".
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
            server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":\"second\"}"));
            userCenter.withPropertyValues("bpm.user.center.host=http://" + server.getHostName() + ":" + server.getPort(),
                    "bpm.user.center.expiry=300").run(context -> {
                AuthRemoteAgent agent = context.getBean(AuthRemoteAgent.class);
                // Even with a 300-second expiry, the empty first login fails and is not kept, so
                // the next call logs in again.
                assertThatThrownBy(agent::getToken).isInstanceOf(IOException.class);
                assertThat(agent.getToken().getValue()).isEqualTo("second");
            });
            // Takes the first recorded request, which is the first login. It waits at most one
            // second and gives null if none arrived.
            RecordedRequest login = server.takeRequest(1, TimeUnit.SECONDS);
            assertThat(login.getMethod() + " " + login.getPath()).isEqualTo("POST /api/client/login");
            // The login body is JSON holding the configured client id and secret.
            assertThat(new ObjectMapper().readValue(login.getBody().readUtf8(), Map.class))
                    .containsEntry("clientId", "bpm-client").containsEntry("secret", "bpm-secret");
        }
    }

    @Test
    void lookupsAnswerWhatTheUserCenterHolds() throws IOException {
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();

        // The values come from the stub's data file, and the ids are read as longs.
        assertThat(userQueryAdapt.queryUserInfo(token, "1001"))
                .extracting(UserQuery.Response::getUserId, UserQuery.Response::getUserName,
                        UserQuery.Response::getUserEmailAddr, UserQuery.Response::getUserPhone)
                .containsExactly(1001L, "alice", "alice@example.com", "13800000001");
        // The roles come back in the order the stub lists them.
        assertThat(userQueryAdapt.queryUserRoles(token, "1002"))
                .extracting(RoleQuery.Response::getRoleId).containsExactly(2001L, 2002L);
        assertThat(rolesQueryAdapt.queryRoleInfo(token, "2001"))
                .extracting(RoleQuery.Response::getRoleId, RoleQuery.Response::getRoleName, RoleQuery.Response::getRoleCode)
                .containsExactly(2001L, "approver", "APPROVER");
        assertThat(rolesQueryAdapt.queryRoleUsers(token, "2002"))
                .extracting(UserQuery.Response::getUserName).containsExactly("bob");
        assertThat(tenantQueryAdapt.queryTenantInfo(token, "3001"))
                .extracting(TenantQuery.Response::getTenantId, TenantQuery.Response::getTenantName)
                .containsExactly(3001L, "acme");
        assertThat(tenantQueryAdapt.queryTenantRoles(token, "3001"))
                .extracting(RoleQuery.Response::getRoleName).containsExactly("approver", "auditor");
        assertThat(tenantQueryAdapt.queryTenantUsers(token, "3001"))
                .extracting(UserQuery.Response::getUserName).containsExactly("alice", "bob");
    }

    @Test
    void rolesByNameSendRoleNameAndTenantIdAsParameters() throws IOException {
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();

        // A null role name matches every role of the tenant. An unknown tenant gives an empty list
        // rather than an error.
        assertThat(rolesQueryAdapt.queryRoleInfoByName(token, "auditor", "3001"))
                .extracting(RoleQuery.Response::getRoleId).containsExactly(2002L);
        assertThat(rolesQueryAdapt.queryRoleInfoByName(token, null, "3001"))
                .extracting(RoleQuery.Response::getRoleId).containsExactly(2001L, 2002L);
        assertThat(rolesQueryAdapt.queryRoleInfoByName(token, "approver", "9999")).isEmpty();
    }

    @Test
    void lookupWithoutAValidTokenIsRefused() {
        // The token has the right header key but a value the stub never issued.
        AuthRemoteAgent.Token unknown = new AuthRemoteAgent.Token(UserCenterProperties.X_APP_TOKEN, "not-a-login-token");

        // The adapters pass the 401 on as an IOException, unwrapped, unlike findUserById above.
        assertThatThrownBy(() -> userQueryAdapt.queryUserInfo(unknown, "1001"))
                .isInstanceOf(IOException.class).hasMessageContaining("401");
    }
}
