package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.config.EnableBpmCommons;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host application of the tests: it only enables the library, like example/.
 */
@SpringBootApplication
@EnableBpmCommons
public class TestApplication {
}
