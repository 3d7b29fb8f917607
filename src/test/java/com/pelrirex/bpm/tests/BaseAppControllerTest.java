/*
 * Mounts a single controller that extends BaseAppController in a standalone MockMvc, with no
 * application context, and checks the HTTP status and the DataResult code and message for each
 * exception the controller throws. GET /throw/{kind} chooses the exception from the path segment,
 * and POST /orders takes a JSON body so that a body that cannot be parsed can be sent. Any mapping
 * from exception to reply comes from what the controller inherits, since it declares no handlers
 * of its own.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.support.web.basic.BaseAppController;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.InternalServiceException;
import com.pelrirex.bpm.commons.utils.exception.UnauthorizedException;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * A caller's controller that extends BaseAppController gets its exceptions back as a
 * DataResult.
 */
class BaseAppControllerTest {

    @RestController
    static class ThrowingController extends BaseAppController {

        @GetMapping("/throw/{kind}")
        public String fail(@PathVariable String kind) throws Exception {
            // Each case throws a different type with its own code, so the asserted code shows
            // which mapping answered; any other kind falls through to a checked Exception.
            switch (kind) {
                case "common":
                    throw new CommonException(2001, "bad order");
                case "internal":
                    throw new InternalServiceException(1001, "db down");
                case "unauthorized":
                    throw new UnauthorizedException(4001, "no token");
                case "runtime":
                    throw new IllegalStateException("broken");
                default:
                    throw new Exception("checked");
            }
        }

        @PostMapping("/orders")
        public String create(@RequestBody Map<String, Object> order) {
            // Not reached in the test: the malformed body is rejected before this method runs.
            return "created";
        }
    }

    /**
     * standaloneSetup registers only this controller instance, built once per test instance.
     */
    private final MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new ThrowingController()).build();

    private ResultActions call(String kind) throws Exception {
        return mockMvc.perform(get("/throw/" + kind));
    }

    @Test
    void commonExceptionBecomes400WithItsCodeAndMessage() throws Exception {
        call("common")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(2001))
                .andExpect(jsonPath("$.message").value("bad order"));
    }

    @Test
    void eachExceptionKindGetsItsStatusAndCode() throws Exception {
        call("internal").andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value(1001));
        // UnauthorizedException is answered with 400, not 401.
        call("unauthorized").andExpect(status().isBadRequest()).andExpect(jsonPath("$.code").value(4001));
        // An unchecked exception gets status 500 but code 400, and its message is passed through
        // unchanged.
        call("runtime").andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(400))
                .andExpect(jsonPath("$.message").value("broken"));
        // A checked exception gets status 500 and code 500, and its message is not asserted.
        call("checked").andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value(500));

        // The body fails JSON parsing before the handler runs, yet the reply is still a
        // DataResult, with code 3001 and a fixed message.
        mockMvc.perform(post("/orders").contentType(MediaType.APPLICATION_JSON).content("{not json"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(3001))
                .andExpect(jsonPath("$.message").value("request params invalid error."));
    }
}
