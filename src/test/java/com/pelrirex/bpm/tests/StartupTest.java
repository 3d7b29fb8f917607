/*
 * Boots the test host application as an integration test and checks that the library it enables is
 * wired up. The first test asks the application context for one bean of each part of the library.
 * The second sends an HTTP request through MockMvc to the health endpoint and reads the JSON
 * reply.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.identity.UserService;
import com.pelrirex.bpm.commons.notice.adapt.NoticeTransponder;
import com.pelrirex.bpm.commons.notice.config.TriggerNoticeProperties;
import com.pelrirex.bpm.commons.parser.service.IWrapService;
import com.pelrirex.bpm.commons.rabbitmq.RabbitmqTemplate;
import com.pelrirex.bpm.commons.service.callback.service.CallExternalService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * A host with @EnableBpmCommons starts the library, and the health check answers.
 */
@AutoConfigureMockMvc
class StartupTest extends IntegrationTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private MockMvc mockMvc;

    @Test
    void enableBpmCommonsStartsEveryPart() {
        assertThat(context.getBean(UserService.class)).isNotNull();
        assertThat(context.getBean(CallExternalService.class)).isNotNull();
        assertThat(context.getBean(NoticeTransponder.class)).isNotNull();
        assertThat(context.getBean(TriggerNoticeProperties.class)).isNotNull();
        assertThat(context.getBean(IWrapService.class)).isNotNull();
        // Running a count, rather than only fetching the bean, shows the mapper reaches a working
        // database. Any row count, including zero, passes.
        assertThat(context.getBean(ProcessCallbackRetryMapper.class).countByExample(null)).isNotNegative();
        assertThat(context.getBean(RabbitmqTemplate.class)).isNotNull();
    }

    @Test
    void healthCheckAnswersOk() throws Exception {
        // The reply must be HTTP 200, and its JSON body must carry code 0 and the result text
        // healthCheckOk.
        mockMvc.perform(get("/do_not_delete/health_check"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.result").value("healthCheckOk"));
    }
}
