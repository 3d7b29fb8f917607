package com.pelrirex.bpm.commons.auth.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Auth 自动配置入口.
 *
 */
@Configuration
@ComponentScan(value = "com.pelrirex.bpm.commons.auth")
@EnableConfigurationProperties(AuthCenterProperties.class)
public class AuthAutoConfiguration {

}
