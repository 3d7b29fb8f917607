/*
 * Lookup contract for one classification of group, registered in UserService under its classify
 * character. Each method receives an id without its prefix, plus the AuthRemoteAgent to query
 * with.
 */
package com.pelrirex.bpm.commons.identity.service.group;

import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;

public interface RemoteService {

    Group findById(String id, AuthRemoteAgent authRemoteAgent);

    List<User> findUsersById(String id, AuthRemoteAgent authRemoteAgent);

    List<Group> findByUserId(String id, AuthRemoteAgent authRemoteAgent);

    List<Group> findByTenantId(String id, AuthRemoteAgent authRemoteAgent);
}
