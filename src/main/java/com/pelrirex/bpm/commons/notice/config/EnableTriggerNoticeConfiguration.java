package com.pelrirex.bpm.commons.notice.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Put on a configuration class to import TriggerNoticeAutoConfiguration and its notice beans.
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import(TriggerNoticeAutoConfiguration.class)
public @interface EnableTriggerNoticeConfiguration {
}
