/*
 * Fetches a role's details and the users of a role from the user center with GET requests. Both
 * methods build a RoleQuery.Request from the caller's token, the host in the properties, the
 * injected role path and the role id. Each takes its endpoint's connect string from that request,
 * sends the headers it generates, and returns the result field of the RemoteDatas reply. The
 * injected path is the only state, and both methods read it.
 */
package com.pelrirex.bpm.commons.auth.adapt;

import com.pelrirex.bpm.commons.auth.OIDCProperties;
import com.pelrirex.bpm.commons.auth.dto.RoleQuery;
import com.pelrirex.bpm.commons.auth.dto.UserQuery;
import com.pelrirex.bpm.commons.support.vo.RemoteDatas;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RolesQueryAdapt {

    /**
     * Falls back to /api/external/roles/ when the property is unset; the request object joins it
     * with the host and the role id.
     */
    @Value("${bpm.user.center.roles.query:/api/external/roles/}")
    private String roleQuery;

    /**
     * The caller's token travels only through the headers the request object generates, and the
     * reply is read as a single role response.
     */
    public RoleQuery.Response queryRoleInfo(OIDCProperties properties, String xToken, String roleId) throws IOException {
        RoleQuery.Request request = new RoleQuery.Request(xToken, properties.getHost(), roleQuery, roleId);

        RemoteDatas<RoleQuery.Response> result = Restty
                .create(request.getRoleQueryConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<RoleQuery.Response>>(){});
        return result.getResult();
    }

    /**
     * Builds the same request as queryRoleInfo but takes the role-users connect string and reads
     * the reply as a list of user responses.
     */
    public List<UserQuery.Response> queryRoleUsers(OIDCProperties properties, String xToken, String roleId) throws IOException {
        RoleQuery.Request request = new RoleQuery.Request(xToken, properties.getHost(), roleQuery, roleId);

        RemoteDatas<List<UserQuery.Response>> result = Restty
                .create(request.getRoleUsersConnectString(),
                        properties.getConnectTimeOut(),
                        properties.getReadTimeOut(),
                        properties.getWriteTimeOut(),
                        properties.getConnectRetries())
                .addHeaders(request.genHeaders())
                .get(new ParameterTypeReference<RemoteDatas<List<UserQuery.Response>>>(){});
        return result.getResult();
    }

}
