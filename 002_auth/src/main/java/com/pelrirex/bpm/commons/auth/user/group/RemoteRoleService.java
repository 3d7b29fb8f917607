/*
 * Serves remote roles to Camunda as engine Group objects, along with the users that hold them.
 * Each lookup asks the AuthRemoteAgent passed into the call for role or user responses, then
 * converts each one: roles through responseToRole, users through RemoteUserService.responseToUser.
 * The class keeps no state of its own, so one instance can work with any agent.
 */
package com.pelrirex.bpm.commons.auth.user.group;

import com.google.common.collect.Lists;
import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.auth.user.RemoteUserService;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;

public class RemoteRoleService implements RemoteService {

    @Override
    public Group findById(String id, AuthRemoteAgent authRemoteAgent) {
        RoleQuery.Response response = authRemoteAgent.findRoleById(id);
        // A role the agent cannot find comes back as null rather than as an exception.
        if (null == response) { return null; }
        return responseToRole(response);
    }

    @Override
    public List<User> findUsersById(String id, AuthRemoteAgent authRemoteAgent) {
        List<UserQuery.Response> response = authRemoteAgent.findUsersByRoleId(id);
        // An empty user list is also turned into null, so this method never returns an empty list.
        if (null == response || 0 == response.size()) { return null; }
        List<User> users = Lists.newArrayList();
        response.forEach(r -> {
            users.add(RemoteUserService.responseToUser(r));
        });
        return users;
    }

    @Override
    public List<Group> findByUserId(String id, AuthRemoteAgent authRemoteAgent) {
        List<RoleQuery.Response> responses = authRemoteAgent.findRolesByUserId(id);
        // Only a null response yields null here; an empty response yields an empty list.
        if (null == responses) { return null; }
        List<Group> groups = Lists.newArrayList();
        responses.forEach(r -> {
            groups.add(responseToRole(r));
        });
        return groups;
    }

    @Override
    public List<Group> findByTenantId(String id, AuthRemoteAgent authRemoteAgent) {
        List<RoleQuery.Response> responses = authRemoteAgent.findRolesByTenantId(id);
        if (null == responses) { return null; }
        List<Group> groups = Lists.newArrayList();
        responses.forEach(r -> {
            groups.add(responseToRole(r));
        });
        return groups;
    }

    public static Group responseToRole(RoleQuery.Response response) {
        com.pelrirex.bpm.commons.auth.user.domain.Group group = new com.pelrirex.bpm.commons.auth.user.domain.Group();
        // The id joins the ROLE classify prefix with the role id, so role id 42 becomes that
        // prefix followed by "42", keeping it apart from ids of other classifies.
        group.setId(com.pelrirex.bpm.commons.auth.user.domain.Group.CLASSIFY.ROLE.getClassify() + String.valueOf(response.getRoleId()));
        group.setName(response.getRoleName());
        group.setType(response.getRoleCode());
        group.setClassify(com.pelrirex.bpm.commons.auth.user.domain.Group.CLASSIFY.ROLE.getClassify());
        return group;
    }


}
