/*
 * Resolves workflow-engine identity objects (groups, users, tenants) by delegating to remote
 * lookups made through AuthRemoteAgent. A group id carries a one-character classify prefix: the
 * first character picks a RemoteService from serviceMap, and the rest of the id is what that
 * service receives. Only the role classify is registered, in the constructor. Group-by-id and
 * users-by-group calls turn any failure that is not already a CommonException into one with the
 * request-params-invalid status. User and tenant lookups go straight to static helpers.
 */
package com.pelrirex.bpm.commons.identity;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.identity.domain.Group;
import com.pelrirex.bpm.commons.identity.service.RemoteTenantService;
import com.pelrirex.bpm.commons.identity.service.RemoteUserService;
import com.pelrirex.bpm.commons.identity.service.group.RemoteRoleService;
import com.pelrirex.bpm.commons.identity.service.group.RemoteService;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.identity.Tenant;
import org.camunda.bpm.engine.identity.User;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService {

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * Maps the first character of a group id to the service that handles that kind of group.
     */
    private Map<Character, RemoteService> serviceMap = Maps.newHashMap();

    // 已实现的支持类型
    public UserService() {
        serviceMap.put(Group.CLASSIFY.ROLE.getClassify(), new RemoteRoleService());
    }

    public org.camunda.bpm.engine.identity.Group findGroupInfoByGroupId(String id) {
        if (null == id) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "id should not null.");
        }
        try {
            // An id made of the role classify character followed by "12" selects the role service,
            // which is then queried with "12". An empty id fails here with an index error, which
            // the catch below wraps.
            char classify = id.charAt(0);
            // A prefix with no registered service gives a null map entry, so the call fails inside
            // the try and is also wrapped as a CommonException.
            return serviceMap.get(classify).findById(getRealId(id), authRemoteAgent);
        } catch (Exception e) {
            // CommonExceptions are rethrown unchanged so their own status code survives; only
            // other exceptions get the generic invalid-params status.
            if (e instanceof CommonException) {
                throw e;
            }
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, e.getMessage());
        }
    }

    public List<User> findUsersByGroupId(String id) {
        if (null == id) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "id should not null.");
        }
        try {
            char classify = id.charAt(0);
            return serviceMap.get(classify).findUsersById(getRealId(id), authRemoteAgent);
        } catch (Exception e) {
            if (e instanceof CommonException) {
                throw e;
            }
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, e.getMessage());
        }
    }

    public List<Long> findUserIdsByGroupId(String id) {
        List<User> users = findUsersByGroupId(id);
        // Users with a blank id are skipped. Long.parseLong throws on a non-numeric id, and that
        // exception is not wrapped here. A null or empty user list gives null rather than an empty
        // list.
        if(null != users && users.size() > 0){
            return users.stream().filter(user -> StringUtils.isNotBlank(user.getId()))
                    .map(user -> Long.parseLong(user.getId())).collect(Collectors.toList());
        }
        return null;
    }

    // 目前仅通过租户查询角色
    public List<org.camunda.bpm.engine.identity.Group> findGroupsByTenant(String id) {
        if (null == id) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "tenant-id should not null.");
        }
        // The role service is always used, and the tenant id is passed whole because no classify
        // prefix is stripped.
        return serviceMap.get(Group.CLASSIFY.ROLE.getClassify()).findByTenantId(id, authRemoteAgent);
    }

    public List<org.camunda.bpm.engine.identity.Group> findGroupsByUserId(String id) {
        if (null == id) {
            throw new CommonException(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status, "user-id should not null.");
        }
        return serviceMap.get(Group.CLASSIFY.ROLE.getClassify()).findByUserId(id, authRemoteAgent);
    }

    public User findUserById(String id) {
        return RemoteUserService.findUserById(id, authRemoteAgent);
    }

    public Tenant findTenantById(String id) {
        return RemoteTenantService.findTenantById(id, authRemoteAgent);
    }

    /**
     * Drops the one-character classify prefix. Callers have already run charAt(0), so the id is
     * known to be non-empty here.
     */
    private String getRealId(String id) {
        return id.substring(1);
    }
}
