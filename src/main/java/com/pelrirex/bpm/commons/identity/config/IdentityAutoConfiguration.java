/*
 * Spring configuration that component-scans the identity package, which picks up UserService, and
 * also switches on the user-center configuration through its enable annotation.
 */
package com.pelrirex.bpm.commons.identity.config;

import com.pelrirex.bpm.commons.user.center.config.EnableUserCenterConfiguration;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.pelrirex.bpm.commons.identity")
@EnableUserCenterConfiguration
public class IdentityAutoConfiguration {
}
