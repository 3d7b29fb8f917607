/*
 * Static helpers that load a user through AuthRemoteAgent and map user-query responses onto the
 * domain User. findUserById also fetches the user's roles and attaches them as groups built by
 * RemoteRoleService.responseToRole, so each attached group id carries the role prefix.
 * RemoteRoleService in turn reuses responseToUser when it lists the members of a role.
 */
package com.pelrirex.bpm.commons.identity.service;

import com.google.common.collect.Lists;
import com.pelrirex.bpm.commons.identity.service.group.RemoteRoleService;
import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.user.center.dto.RoleQuery;
import com.pelrirex.bpm.commons.user.center.dto.UserQuery;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;

public class RemoteUserService {

    public static User findUserById(String id, AuthRemoteAgent authRemoteAgent) {
        UserQuery.Response response = authRemoteAgent.findUserById(id);
        if (null == response) {
            return null;
        }
        User user = responseToUser(response);
        List<RoleQuery.Response> roleResponse = authRemoteAgent.findRolesByUserId(id);
        // When the agent returns null, groups are left unset; an empty role list gives an empty
        // group list instead.
        if (null != roleResponse) {
            List<Group> groups = Lists.newArrayList();
            roleResponse.forEach(r -> groups.add(RemoteRoleService.responseToRole(r)));
            ((com.pelrirex.bpm.commons.identity.domain.User) user).setGroups(groups);
        }
        return user;
    }

    public static User responseToUser(UserQuery.Response response) {
        com.pelrirex.bpm.commons.identity.domain.User user = new com.pelrirex.bpm.commons.identity.domain.User();
        user.setId(String.valueOf(response.getUserId()));
        // The remote user name is stored as the first name, and no last name is set.
        user.setFirstName(response.getUserName());
        user.setEmail(response.getUserEmailAddr());
        user.setPhone(response.getUserPhone());
        return user;
    }
}
