/*
 * Annotation that imports IdentityAutoConfiguration, so putting it on a configuration class
 * registers the identity services in the Spring context.
 */
package com.pelrirex.bpm.commons.identity.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(IdentityAutoConfiguration.class)
public @interface EnableIdentityConfiguration {
}
