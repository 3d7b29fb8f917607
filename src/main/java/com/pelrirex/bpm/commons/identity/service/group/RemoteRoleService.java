/*
 * Role-backed RemoteService. Each lookup calls AuthRemoteAgent, maps role responses to domain
 * Groups through responseToRole, and maps user responses through RemoteUserService.responseToUser.
 * The ids passed in are raw role ids with no prefix, while the group ids it returns carry the role
 * classify prefix that UserService strips off again.
 */
package com.pelrirex.bpm.commons.identity.service.group;

import com.google.common.collect.Lists;
import com.pelrirex.bpm.commons.identity.service.RemoteUserService;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.dto.RoleQuery;
import com.pelrirex.bpm.commons.user.center.dto.UserQuery;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;

public class RemoteRoleService implements RemoteService {

    @Override
    public Group findById(String id, AuthRemoteAgent authRemoteAgent) {
        RoleQuery.Response response = authRemoteAgent.findRoleById(id);
        if (null == response) {
            return null;
        }
        return responseToRole(response);
    }

    @Override
    public List<User> findUsersById(String id, AuthRemoteAgent authRemoteAgent) {
        List<UserQuery.Response> responses = authRemoteAgent.findUsersByRoleId(id);
        // An empty response is reported as null, not as an empty list.
        // UserService.findUserIdsByGroupId checks for both null and empty. The other list lookups
        // here return an empty list for an empty response.
        if (null == responses || 0 == responses.size()) {
            return null;
        }
        List<User> users = Lists.newArrayList();
        responses.forEach(r -> {
            users.add(RemoteUserService.responseToUser(r));
        });
        return users;
    }

    @Override
    public List<Group> findByUserId(String id, AuthRemoteAgent authRemoteAgent) {
        List<RoleQuery.Response> responses = authRemoteAgent.findRolesByUserId(id);
        // Only a null response yields null; an empty response yields an empty group list.
        if (null == responses) {
            return null;
        }
        List<Group> groups = Lists.newArrayList();
        responses.forEach(r -> groups.add(responseToRole(r)));
        return groups;
    }

    @Override
    public List<Group> findByTenantId(String id, AuthRemoteAgent authRemoteAgent) {
        List<RoleQuery.Response> responses = authRemoteAgent.findRolesByTenantId(id);
        // Same rule as findByUserId: null stays null, and empty gives an empty list.
        if (null == responses) {
            return null;
        }
        List<Group> groups = Lists.newArrayList();
        responses.forEach(r -> groups.add(responseToRole(r)));
        return groups;
    }

    public static Group responseToRole(RoleQuery.Response response) {
        com.pelrirex.bpm.commons.identity.domain.Group group = new com.pelrirex.bpm.commons.identity.domain.Group();
        // Role id 7 becomes the role classify character followed by "7". This prefix lets
        // UserService route the id back to this service.
        group.setId(com.pelrirex.bpm.commons.identity.domain.Group.CLASSIFY.ROLE.getClassify()
                + String.valueOf(response.getRoleId()));
        group.setName(response.getRoleName());
        // The role code is stored as the group type, and the classify character is stored
        // separately as well.
        group.setType(response.getRoleCode());
        group.setClassify(com.pelrirex.bpm.commons.identity.domain.Group.CLASSIFY.ROLE.getClassify());
        return group;
    }
}
