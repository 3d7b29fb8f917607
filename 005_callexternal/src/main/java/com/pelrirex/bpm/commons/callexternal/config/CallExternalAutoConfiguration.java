/*
 * Spring configuration that component-scans the callexternal package, registers MyBatis mappers
 * from the two dao packages, binds CallbackRetryProperties and applies the user center
 * configuration.
 */
package com.pelrirex.bpm.commons.callexternal.config;

import com.pelrirex.bpm.commons.user.center.config.EnableUserCenterConfiguration;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.pelrirex.bpm.commons.callexternal")
@MapperScan({"com.pelrirex.bpm.commons.dao.mapper", "com.pelrirex.bpm.commons.dao.extend"})
@EnableConfigurationProperties(CallbackRetryProperties.class)
@EnableUserCenterConfiguration
public class CallExternalAutoConfiguration {

}
