/*
 * Putting this annotation on a configuration class imports BpmCommonsServiceConfiguration, which
 * brings in the service beans, mappers and retry properties.
 */
package com.pelrirex.bpm.commons.service.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(BpmCommonsServiceConfiguration.class)
public @interface EnableBpmCommonsService {

}
