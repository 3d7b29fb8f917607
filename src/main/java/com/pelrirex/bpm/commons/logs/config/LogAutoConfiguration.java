package com.pelrirex.bpm.commons.logs.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Scans the logs package for log beans; this configuration is its only class today.
 */
@Configuration
@ComponentScan("com.pelrirex.bpm.commons.logs")
public class LogAutoConfiguration {
}
