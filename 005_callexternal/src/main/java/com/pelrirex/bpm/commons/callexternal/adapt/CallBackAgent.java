/*
 * Posts JSON callback bodies to caller-supplied URLs for external task start, external task end
 * and process end. Each request uses the same fixed timeouts and retry count and carries a token
 * fetched from AuthRemoteAgent. A blank URL skips the request entirely. Only the task-start call
 * reads a DataResult response.
 */
package com.pelrirex.bpm.commons.callexternal.adapt;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CallBackAgent {
    
    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * These timeout and retry settings are shared by all three calls, so changing one changes
     * every callback.
     */
    private static final long REST_CONNECT_TIME_OUT = 3;
    private static final long REST_READ_TIME_OUT = 3;
    private static final long REST_WRITE_TIME_OUT = 3;
    private static final int REST_RETRIES = 1;
    
    /**
     * The body is sent as an already-serialised JSON string. The method returns null either when
     * the URL is blank or when the response deserialises to null. Otherwise it returns the
     * DataResult's result. A fresh token is fetched for every request.
     */
    public ExternalTaskEndDto callExternalTaskStart(String url ,String externalTaskStartDto) throws IOException {
        if(StringUtils.isNotBlank(url)){
            DataResult<ExternalTaskEndDto> callExternalResponseDataResult = Restty.
            create(url, REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
            .addHeader("xforce-saas-token", this.getToken())
            .addMediaType(Restty.jsonBody()).requestBody(externalTaskStartDto).post(new ParameterTypeReference<DataResult<ExternalTaskEndDto>>() {
            });
            return null != callExternalResponseDataResult ? callExternalResponseDataResult.getResult() : null;
        }
        return null;
    }

    /**
     * The response is ignored and a blank URL does nothing. IOException from the token fetch or
     * the request reaches the caller.
     */
    public void callExternalTaskEnd(String url ,String externalTaskEndDto) throws IOException {
        if(StringUtils.isNotBlank(url)){
            Restty.
                    create(url, REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                    .addHeader("xforce-saas-token", this.getToken())
                    .addMediaType(Restty.jsonBody()).requestBody(externalTaskEndDto).post();
        }
    }

    /**
     * This works the same way as callExternalTaskEnd, but sends the process-end payload.
     */
    public void callBpmProcessEnd(String url, String processEndReqDto) throws IOException {
        if(StringUtils.isNotBlank(url)){
            Restty.
                    create(url, REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                    .addHeader("xforce-saas-token", this.getToken())
                    .addMediaType(Restty.jsonBody()).requestBody(processEndReqDto).post();
        }
    }
    
    /**
     * This delegates on each call without caching, so every callback asks AuthRemoteAgent again.
     */
    public String getToken() throws IOException {
    	return authRemoteAgent.getToken(); 
    }
}
