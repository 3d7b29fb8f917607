/*
 * Loads a user from the remote agent and maps it onto the local domain User, then fetches the
 * user's roles and attaches them as engine Groups through RemoteRoleService.
 */
package com.pelrirex.bpm.commons.auth.user;

import com.google.common.collect.Lists;
import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.auth.user.group.RemoteRoleService;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;

public class RemoteUserService {

    public static User findUserById(String id, AuthRemoteAgent authRemoteAgent) {
        UserQuery.Response response = authRemoteAgent.findUserById(id);

        if (null == response) return null;

        User user = responseToUser(response);

        // Roles are fetched only after the user lookup succeeds, and with the same raw id.
        List<RoleQuery.Response> roleResponse = authRemoteAgent.findRolesByUserId(id);
        // A null role list leaves the user's groups unset, while an empty list sets an empty group
        // list.
        if (null != roleResponse) {
            List<Group> groups = Lists.newArrayList();
            // The cast to the domain User holds because responseToUser always builds that class.
            roleResponse.forEach(r -> groups.add(RemoteRoleService.responseToRole(r)));
            ((com.pelrirex.bpm.commons.auth.user.domain.User) user).setGroups(groups);
        }

        return user;
    }

    public static User responseToUser(UserQuery.Response response) {
        com.pelrirex.bpm.commons.auth.user.domain.User user = new com.pelrirex.bpm.commons.auth.user.domain.User();

        user.setId(String.valueOf(response.getUserId()));
        // The remote user name goes into the first name, and no last name is set.
        user.setFirstName(response.getUserName());
        user.setEmail(response.getUserEmailAddr());
        user.setPhone(response.getUserPhone());
        return user;
    }

}
