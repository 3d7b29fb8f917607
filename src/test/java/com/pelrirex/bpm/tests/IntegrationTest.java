package com.pelrirex.bpm.tests;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Base of the tests that run the library in a Spring Boot context against MariaDB, RabbitMQ and
 * the user-center stand-in.
 */
@SpringBootTest(classes = TestApplication.class)
public abstract class IntegrationTest {

    @DynamicPropertySource
    static void userCenter(DynamicPropertyRegistry registry) {
        registry.add("bpm.user.center.host", UserCenterStubServer::url);
    }
}
