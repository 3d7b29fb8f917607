package com.pelrirex.bpm.commons.callexternal.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 自动配置
 */
@Configuration
@ComponentScan("com.pelrirex.bpm.commons")
@MapperScan(value = { "com.pelrirex.bpm.commons.dao.mapper", "com.pelrirex.bpm.commons.dao.extend" })
public class CallExternalAutoConfiguration {

}
