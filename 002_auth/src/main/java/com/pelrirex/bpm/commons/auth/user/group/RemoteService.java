/*
 * Contract for looking up Camunda groups and their users through a remote agent that the caller
 * passes into every method.
 */
package com.pelrirex.bpm.commons.auth.user.group;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;

public interface RemoteService {

    Group findById( String id, AuthRemoteAgent authRemoteAgent);

    /**
     * Returns the users belonging to the entity with this id, such as a role in RemoteRoleService.
     */
    List<User> findUsersById( String id, AuthRemoteAgent authRemoteAgent);

    List<Group> findByUserId( String id, AuthRemoteAgent authRemoteAgent);

    List<Group> findByTenantId( String id, AuthRemoteAgent authRemoteAgent);

}
