/*
 * Spring service that answers identity lookups for groups, users and tenants by delegating to
 * remote helpers that share the injected AuthRemoteAgent. A group id carries a one-character
 * prefix that selects a RemoteService from serviceMap; the prefix is then stripped before the
 * lookup. Tenant and user lookups for groups always use the role service, and user and tenant
 * lookups by id go to static helpers. Apart from CommonException, which is rethrown unchanged,
 * every failure in the prefixed lookups becomes a CommonException with the request-params-invalid
 * status.
 */
package com.pelrirex.bpm.commons.auth.user;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.user.domain.Group;
import com.pelrirex.bpm.commons.auth.user.group.RemoteRoleService;
import com.pelrirex.bpm.commons.auth.user.group.RemoteService;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;

import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.identity.Tenant;
import org.camunda.bpm.engine.identity.User;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("authUserService")
public class UserService {

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * Maps a prefix character to its group service; the constructor fills it, and later calls only
     * read it.
     */
    private Map<Character, RemoteService> serviceMap = Maps.newHashMap();

    public UserService() {
        // The role classifier is the only key, so any other prefix makes get return null.
        serviceMap.put(Group.CLASSIFY.ROLE.getClassify(), new RemoteRoleService());
    }

    public org.camunda.bpm.engine.identity.Group findGroupInfoByGroupId(String id) {
        if (null == id) throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "id should not null.");

        try {
            // An empty id throws StringIndexOutOfBoundsException here, which the catch below turns
            // into a CommonException.
            char classify = id.charAt(0);
            // 1.去除特征位; 2.过滤无法识别的条件
            return serviceMap.get(classify).findById(getRealId(id), authRemoteAgent);
        } catch (Exception e) {
            // CommonException is rethrown as is, so its own status survives; any other exception,
            // including the NullPointerException from an unknown prefix, is wrapped with the
            // params-invalid status.
            if (e instanceof CommonException) {
                throw e;
            } else {
                throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, e.getMessage());
            }
        }
    }

    public List<User> findUsersByGroupId(String id) {
        if (null == id) throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "id should not null.");

        try {
            char classify = id.charAt(0);
            // Same prefix dispatch and error mapping as findGroupInfoByGroupId, but it asks the
            // chosen service for the group's users.
            return serviceMap.get(classify).findUsersById(getRealId(id), authRemoteAgent);
        } catch (Exception e) {
            if (e instanceof CommonException) {
                throw e;
            } else {
                throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, e.getMessage());
            }
        }
    }

    public List<org.camunda.bpm.engine.identity.Group> findGroupsByTenant(String tenantId) {
        if (null == tenantId) throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "tenant-id should not null.");

        // The tenant id is passed unprefixed and without a try block, so failures from the role
        // service reach the caller unwrapped.
        return serviceMap.get(Group.CLASSIFY.ROLE.getClassify()).findByTenantId(tenantId, authRemoteAgent);
    }

    public List<org.camunda.bpm.engine.identity.Group> findGroupsByUserId(String userId) {
        if (null == userId) throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "user-id should not null.");

        return serviceMap.get(Group.CLASSIFY.ROLE.getClassify()).findByUserId(userId, authRemoteAgent);
    }

    public User findUserById(String id) {
        // No null check here, and the user id is passed to the remote helper as given.
        return RemoteUserService.findUserById(id, authRemoteAgent);
    }

    public Tenant findTenantById(String id) { return RemoteTenantService.findTenantById(id, authRemoteAgent); }

    /**
     * Drops the prefix character, so an id "X42" whose first char is the role classifier becomes
     * "42".
     */
    private String getRealId(String id) {
        return id.substring(1);
    }

}
