package com.pelrirex.bpm.commons.config;

import com.pelrirex.bpm.commons.identity.config.EnableIdentityConfiguration;
import com.pelrirex.bpm.commons.logs.config.EnableLogConfiguration;
import com.pelrirex.bpm.commons.notice.config.EnableTriggerNoticeConfiguration;
import com.pelrirex.bpm.commons.service.config.EnableBpmCommonsService;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 服务自动配置
 */
@Configuration
@ComponentScan("com.pelrirex.bpm.commons")
@EnableIdentityConfiguration
@EnableBpmCommonsService
@EnableTriggerNoticeConfiguration
@EnableLogConfiguration
@MapperScan(basePackages = {"com.pelrirex.bpm.commons.dao.mapper","com.pelrirex.bpm.commons.dao.extend"})
public class AutoEnableBpmCommonsConfiguration {
}
