package com.pelrirex.bpm.commons.user.center.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @description: 基础系统配置
 */
@Configuration
@ComponentScan("com.pelrirex.bpm.commons.user.center")
@EnableConfigurationProperties(UserCenterProperties.class)
public class UserCenterAutoConfiguration {
}
