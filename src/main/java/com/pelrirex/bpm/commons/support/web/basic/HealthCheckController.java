/*
 * Answers a liveness probe with a fixed success payload, without checking any downstream
 * dependency, so a reply only shows that the web layer is serving requests.
 */
package com.pelrirex.bpm.commons.support.web.basic;

import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * GET /do_not_delete/health_check returns an OK result carrying "healthCheckOk". Extending
 * BaseAppController gives it the shared exception handlers.
 */
@RestController
@RequestMapping("/do_not_delete")
@CrossOrigin(origins = "*")
public class HealthCheckController extends BaseAppController{

    /**
     * 日志记录器
     */
    private final static Logger log = LoggerFactory.getLogger(HealthCheckController.class);

    /**
     * The full path joins the class-level prefix; only GET is mapped, and the class-level CORS
     * setting lets browser callers from any origin reach it.
     */
    @RequestMapping(value = "/health_check", method = RequestMethod.GET)
    public DataResult<String> check() throws Exception {

        // Always returns the same constant.
        return DataResult.ok("healthCheckOk");
    }

}
