/*
 * Answers workflow-engine identity lookups for groups, users and tenants by sending them to remote
 * services through the injected AuthRemoteAgent. A group id carries a one-character type prefix:
 * the first character picks a RemoteService from serviceMap, and the rest is passed on as the real
 * id. The constructor registers only the role service, and the tenant and user group queries use
 * it directly. User and tenant lookups go to static helpers on RemoteUserService and
 * RemoteTenantService.
 */
package com.pelrirex.bpm.commons.auth.service;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.user.RemoteTenantService;
import com.pelrirex.bpm.commons.auth.user.RemoteUserService;
import com.pelrirex.bpm.commons.auth.user.domain.Group;
import com.pelrirex.bpm.commons.auth.user.group.RemoteRoleService;
import com.pelrirex.bpm.commons.auth.user.group.RemoteService;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.identity.Tenant;
import org.camunda.bpm.engine.identity.User;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service负责用户，组过滤.
 *
 */
@Service
public class UserService {

    /**
     * Spring injects this field after the constructor runs, so serviceMap is filled before the
     * agent exists. The agent is passed into each remote call.
     */
    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * Maps a type-prefix character to its handler. It is filled only in the constructor, and an
     * unregistered prefix returns null from get.
     */
    private Map<Character, RemoteService> serviceMap = Maps.newHashMap();

    public UserService() {
        serviceMap.put(Group.CLASSIFY.ROLE.getClassify(), new RemoteRoleService());
    }


    /**
     * 根据组Id过滤.
     *
     * @param groupId 组ID.
     * @return 组.
     */
    public org.camunda.bpm.engine.identity.Group findGroupInfoByGroupId(final String groupId) {
        // An empty id passes this check. charAt(0) then throws StringIndexOutOfBoundsException,
        // and the catch below turns it into a CommonException.
        if (null == groupId) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "id should not null.");
        }

        try {
            // For an id such as "x123", where x is the role classify character, classify is x and
            // getRealId returns "123".
            char classify = groupId.charAt(0);
            // If no service is registered for the prefix, get returns null. The call then throws
            // NullPointerException, which the catch rewraps.
            return serviceMap.get(classify).findById(getRealId(groupId), this.authRemoteAgent);
        } catch (Exception e) {
            // A CommonException is rethrown unchanged to keep its own status code. Any other
            // exception becomes REQUEST_PARAMS_INVALID_ERROR with the original message, which may
            // be null.
            if (e instanceof CommonException) {
                throw e;
            }
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, e.getMessage());
        }
    }

    /**
     * 根据组Id获取用户列表.
     *
     * @param groupId 组ID.
     * @return 用户列表.
     */
    public List<User> findUsersByGroupId(final String groupId) {
        if (null == groupId) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "id should not null.");
        }

        // Uses the same prefix dispatch and error wrapping as findGroupInfoByGroupId.
        try {
            char classify = groupId.charAt(0);
            return serviceMap.get(classify).findUsersById(getRealId(groupId), this.authRemoteAgent);
        } catch (Exception e) {
            if (e instanceof CommonException) {
                throw e;
            }
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, e.getMessage());
        }
    }

    /**
     * 根据组Id获取用户Id列表.
     *
     * @param groupId 组ID.
     * @return 用户Id列表.
     */
    public List<Long> findUserIdsByGroupId(final String groupId) {
        List<User> users = findUsersByGroupId(groupId);
        // Returns null rather than an empty list when there are no users. Blank ids are dropped,
        // so ids "7", " " and "12" give [7, 12]. A non-numeric id throws NumberFormatException
        // uncaught.
        if (null != users && users.size() > 0) {
            return users.stream()
                    .filter(user -> StringUtils.isNotBlank(user.getId()))
                    .map(user -> Long.parseLong(user.getId()))
                    .collect(Collectors.toList());
        }
        return null;
    }


    /**
     * 根据租户ID查询角色列表.
     *
     * @param tenantId 租户ID.
     * @return 角色列表.
     */
    public List<org.camunda.bpm.engine.identity.Group> findGroupsByTenant(final String tenantId) {
        if (null == tenantId) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "tenant-id should not null.");
        }

        // The tenant id is passed whole, with no prefix parsing, to the role service.
        return serviceMap.get(Group.CLASSIFY.ROLE.getClassify()).findByTenantId(tenantId, authRemoteAgent);
    }

    /**
     * 根据用户ID，获取当前用户所有角色列表.
     *
     * @param userId 用户ID.
     * @return 角色列表.
     */
    public List<org.camunda.bpm.engine.identity.Group> findGroupsByUserId(final String userId) {

        if (null == userId) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "user-id should not null.");
        }

        return serviceMap.get(Group.CLASSIFY.ROLE.getClassify()).findByUserId(userId, authRemoteAgent);
    }

    /**
     * 根据用户ID查询用户.
     *
     * @param id 用户ID
     *
     * @return 用户信息
     */
    public User findUserById(String id) {
        // Unlike the group methods, this method does not check the id for null before the remote
        // call.
        return RemoteUserService.findUserById(id, this.authRemoteAgent);
    }

    /**
     * 根据租户ID查询租户.
     *
     * @param id 租户id
     *
     * @return 租户信息
     */
    public Tenant findTenantById(String id) {
        return RemoteTenantService.findTenantById(id, this.authRemoteAgent);
    }


    /**
     * Drops the first character. Callers reach this only after charAt(0) has succeeded, so the id
     * is not empty.
     */
    private String getRealId(final String id) {
        return id.substring(1);
    }

}
