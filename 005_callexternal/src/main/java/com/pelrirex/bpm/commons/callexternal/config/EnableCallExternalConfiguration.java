/*
 * Annotation that imports CallExternalAutoConfiguration into the annotated configuration class,
 * bringing in the callexternal beans, mappers and retry properties.
 */
package com.pelrirex.bpm.commons.callexternal.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({CallExternalAutoConfiguration.class})
public @interface EnableCallExternalConfiguration {
}
