/*
 * Keeps one service login token for the user center and passes it to each query adapt. getToken
 * logs in through the OIDC adapt, caches the token with a deadline taken from the configured
 * expiry, and reuses it until that deadline passes. Each of the six query methods fetches the
 * token this way on every call and turns any IOException, from the login or from the query, into a
 * CommonException carrying the CALL_USER_CENTER_ERROR status.
 */
package com.pelrirex.bpm.commons.user.center;

import com.pelrirex.bpm.commons.user.center.adapt.OIDCAuthAdapt;
import com.pelrirex.bpm.commons.user.center.adapt.RolesQueryAdapt;
import com.pelrirex.bpm.commons.user.center.adapt.TenantQueryAdapt;
import com.pelrirex.bpm.commons.user.center.adapt.UserQueryAdapt;
import com.pelrirex.bpm.commons.user.center.config.UserCenterProperties;
import com.pelrirex.bpm.commons.user.center.dto.RoleQuery;
import com.pelrirex.bpm.commons.user.center.dto.TenantQuery;
import com.pelrirex.bpm.commons.user.center.dto.UserQuery;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用户中心访问代理
 *      持有服务的登录token, 过期(expiry秒)后重新登录
 *      各查询方法带上token调用adapt, IOException统一转为CALL_USER_CENTER_ERROR
 */
@Component
public class AuthRemoteAgent {

    private static final Logger log = LoggerFactory.getLogger(AuthRemoteAgent.class);

    @Autowired
    private UserCenterProperties userCenterProperties;

    @Autowired
    private OIDCAuthAdapt oidcAuthAdapt;

    @Autowired
    private UserQueryAdapt userQueryAdapt;

    @Autowired
    private RolesQueryAdapt rolesQueryAdapt;

    @Autowired
    private TenantQueryAdapt tenantQueryAdapt;

    // 当前token及其过期时刻(System.nanoTime), 只在getToken的锁内读写
    private Token token;
    /**
     * A deadline on the System.nanoTime clock; it only means something when compared with another
     * nanoTime reading, never as wall-clock time.
     */
    private long expiresAt;

    /**
     * 获取服务token
     *      未登录或已过期时重新登录, 否则复用上次的token
     *      expiry未配置时每次都重新登录
     */
    public synchronized Token getToken() throws IOException {
        long now = System.nanoTime();
        // Comparing the difference with zero, rather than comparing the two values directly, stays
        // correct if nanoTime wraps around. The token is reused only while now is strictly before
        // the deadline.
        if (null != token && now - expiresAt < 0) {
            return token;
        }
        // Login runs while the lock is held, so concurrent callers wait for it and then get the
        // fresh token instead of logging in again.
        String value = oidcAuthAdapt.getRemoteOIDCAuth();
        if (StringUtils.isBlank(value)) {
            // 不缓存空token, 交由调用者按调用失败处理
            throw new IOException("user center login returned no token.");
        }
        Integer expiry = userCenterProperties.getExpiry();
        token = new Token(UserCenterProperties.X_APP_TOKEN, value);
        // With an expiry of 600 the deadline is now plus 600,000,000,000 ns. With no expiry it
        // equals now, so the next call fails the check above and logs in again.
        expiresAt = now + TimeUnit.SECONDS.toNanos(null == expiry ? 0 : expiry);
        log.debug("user center login ok, token kept for {} seconds.", expiry);
        return token;
    }

    public UserQuery.Response findUserById(String userId) {
        try {
            return userQueryAdapt.queryUserInfo(getToken(), userId);
        } catch (IOException e) {
            // callError returns the exception instead of throwing it, so each query method throws
            // it itself and the compiler sees no missing return; every query below follows the
            // same pattern.
            throw callError("findUserById", e);
        }
    }

    public List<RoleQuery.Response> findRolesByUserId(String userId) {
        try {
            return userQueryAdapt.queryUserRoles(getToken(), userId);
        } catch (IOException e) {
            throw callError("findRolesByUserId", e);
        }
    }

    public RoleQuery.Response findRoleById(String roleId) {
        try {
            return rolesQueryAdapt.queryRoleInfo(getToken(), roleId);
        } catch (IOException e) {
            throw callError("findRoleById", e);
        }
    }

    public List<UserQuery.Response> findUsersByRoleId(String roleId) {
        try {
            return rolesQueryAdapt.queryRoleUsers(getToken(), roleId);
        } catch (IOException e) {
            throw callError("findUsersByRoleId", e);
        }
    }

    public List<RoleQuery.Response> findRolesByTenantId(String tenantId) {
        try {
            return tenantQueryAdapt.queryTenantRoles(getToken(), tenantId);
        } catch (IOException e) {
            throw callError("findRolesByTenantId", e);
        }
    }

    public TenantQuery.Response findTenantById(String tenantId) {
        try {
            return tenantQueryAdapt.queryTenantInfo(getToken(), tenantId);
        } catch (IOException e) {
            throw callError("findTenantById", e);
        }
    }

    private CommonException callError(String method, IOException e) {
        // The text names the query method that failed and repeats the cause's message; the
        // IOException object itself is not chained.
        String error = "调用用户中心失败[" + method + "], 原因 : " + e.getMessage();
        log.warn(error);
        return new CommonException(CommonStatusCode.CALL_USER_CENTER_ERROR.status, error);
    }

    /**
     * 服务token
     *      key为请求头名称, value为登录返回的data
     */
    public static class Token {

        /**
         * Request header name; getToken sets it to UserCenterProperties.X_APP_TOKEN.
         */
        private final String key;

        private final String value;

        public Token(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }
    }
}
