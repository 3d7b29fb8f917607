package com.pelrirex.bpm.example;

import com.pelrirex.bpm.commons.config.EnableBpmCommons;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host's part only: enabling the library brings its services, mappers, RabbitMQ and the
 * health check.
 */
@SpringBootApplication
@EnableBpmCommons
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
