/*
 * Checks that the identity UserService answers from the user-center server the base class points
 * it at. It covers groups, users, user ids and tenants with their fields and their order. Ids that
 * are null, empty or carry an unknown prefix are rejected with REQUEST_PARAMS_INVALID_ERROR.
 * Well-formed but unknown ids give null, and a failed call keeps CALL_USER_CENTER_ERROR instead of
 * being turned into the invalid-request code. The three tests share only the autowired service and
 * can run in any order.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.identity.UserService;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import java.util.stream.Stream;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.Tenant;
import org.camunda.bpm.engine.identity.User;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

/**
 * Camunda identity (identity.UserService) read from the user-center stand-in.
 */
class IdentityUserServiceTest extends IntegrationTest {

    @Autowired
    private UserService userService;

    @Test
    void userServiceGivesUsersGroupsAndTenantsOfTheUserCenter() {
        Group auditor = userService.findGroupInfoByGroupId("R2002");
        assertThat(auditor).extracting(Group::getId, Group::getName, Group::getType)
                .containsExactly("R2002", "auditor", "AUDITOR");
        // The cast to the library's own Group works only while the service returns that class, and
        // it is needed because classify is not part of the Camunda Group interface.
        assertThat(((com.pelrirex.bpm.commons.identity.domain.Group) auditor).getClassify()).isEqualTo('R');
        // containsExactly also checks order, so alice must come before bob in the reply.
        assertThat(userService.findUsersByGroupId("R2001")).extracting(User::getId, User::getFirstName)
                .containsExactly(tuple("1001", "alice"),
                        tuple("1002", "bob"));
        // The ids come back as Long values, so the String "1001" would not match here.
        assertThat(userService.findUserIdsByGroupId("R2001")).containsExactly(1001L, 1002L);
        assertThat(userService.findGroupsByTenant("3001")).extracting(Group::getId).containsExactly("R2001", "R2002");
        // User 1002 is in both groups, while the user read below, 1001, carries only R2001 in its
        // own group list.
        assertThat(userService.findGroupsByUserId("1002")).extracting(Group::getId).containsExactly("R2001", "R2002");

        com.pelrirex.bpm.commons.identity.domain.User alice =
                (com.pelrirex.bpm.commons.identity.domain.User) userService.findUserById("1001");
        assertThat(alice).extracting(User::getId, User::getFirstName, User::getEmail,
                        com.pelrirex.bpm.commons.identity.domain.User::getPhone)
                .containsExactly("1001", "alice", "alice@example.com", "13800000001");
        assertThat(alice.getGroups()).extracting(Group::getId, Group::getName).containsExactly(
                tuple("R2001", "approver"));

        assertThat(userService.findTenantById("3001")).extracting(Tenant::getId, Tenant::getName)
                .containsExactly("3001", "acme");
    }

    @Test
    void nullEmptyOrUnknownPrefixIdsAreInvalidRequests() {
        // Each call is wrapped in a ThrowingCallable so that assertThatThrownBy runs it
        // separately, and one code check then covers all eight cases.
        Stream.<ThrowingCallable>of(
                () -> userService.findGroupInfoByGroupId(null),
                () -> userService.findGroupInfoByGroupId(""),
                () -> userService.findGroupInfoByGroupId("X2001"),
                () -> userService.findUsersByGroupId(null),
                () -> userService.findUsersByGroupId(""),
                () -> userService.findUsersByGroupId("X2001"),
                () -> userService.findGroupsByTenant(null),
                () -> userService.findGroupsByUserId(null)
        ).forEach(call -> assertThatThrownBy(call).isInstanceOfSatisfying(CommonException.class,
                e -> assertThat(e.getCode()).isEqualTo(CommonStatusCode.REQUEST_PARAMS_INVALID_ERROR.status)));
    }

    @Test
    void unknownIdsGiveNullAndUserCenterFailuresKeepTheirCode() {
        // A well-formed id that the user center does not know gives null rather than an exception,
        // and so does a group without users (R2003), not an empty list.
        assertThat(userService.findGroupInfoByGroupId("R9999")).isNull();
        assertThat(userService.findUsersByGroupId("R9999")).isNull();
        assertThat(userService.findUserIdsByGroupId("R9999")).isNull();
        // a role without users
        assertThat(userService.findUsersByGroupId("R2003")).isNull();
        // Tenant and user ids have no prefix, so only a null id is rejected for them and an
        // unknown one gives null.
        assertThat(userService.findGroupsByTenant("9999")).isNull();
        assertThat(userService.findGroupsByUserId("9999")).isNull();
        assertThat(userService.findUserById("9999")).isNull();
        assertThat(userService.findTenantById("9999")).isNull();

        // the stand-in answers 404 for a path it does not know: the call error is not turned into 3001
        assertThatThrownBy(() -> userService.findGroupInfoByGroupId("R2001/unknown"))
                .isInstanceOfSatisfying(CommonException.class,
                        e -> assertThat(e.getCode()).isEqualTo(CommonStatusCode.CALL_USER_CENTER_ERROR.status));
    }
}
