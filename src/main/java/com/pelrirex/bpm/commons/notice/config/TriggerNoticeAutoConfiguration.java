package com.pelrirex.bpm.commons.notice.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Scans the notice package, so NoticeTransponder becomes a bean, and binds trigger.notice
 * properties.
 */
@Configuration
@ComponentScan("com.pelrirex.bpm.commons.notice")
@EnableConfigurationProperties(TriggerNoticeProperties.class)
public class TriggerNoticeAutoConfiguration {
}
