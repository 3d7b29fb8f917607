/*
 * Spring configuration pulled in by EnableBpmCommonsService. It scans the service package for
 * components, registers MyBatis mappers from the mapper and extend DAO packages, binds
 * CallbackRetryProperties, turns on the user-center configuration and defines the IWrapService
 * bean.
 */
package com.pelrirex.bpm.commons.service.config;

import com.pelrirex.bpm.commons.parser.service.IWrapService;
import com.pelrirex.bpm.commons.parser.service.WrapService;
import com.pelrirex.bpm.commons.user.center.config.EnableUserCenterConfiguration;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.pelrirex.bpm.commons.service")
@MapperScan(value = {"com.pelrirex.bpm.commons.dao.mapper", "com.pelrirex.bpm.commons.dao.extend"})
@EnableConfigurationProperties({CallbackRetryProperties.class})
@EnableUserCenterConfiguration
public class BpmCommonsServiceConfiguration {

    // Exposes a WrapService instance under the IWrapService type.
    @Bean
    public IWrapService getWrapService() {
        return new WrapService();
    }
}
