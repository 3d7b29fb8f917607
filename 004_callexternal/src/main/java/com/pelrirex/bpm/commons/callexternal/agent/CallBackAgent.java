/*
 * Sends JSON payloads to external systems by POST, with short fixed timeouts and no retries. Each
 * request carries an auth token from AuthRemoteAgent as a header. callExternalTaskStart parses the
 * reply as a DataResult and returns its result, while callExternalVoidRsp ignores the reply and
 * only closes the response. getCookieTokenValue formats the same token as a cookie pair. Every
 * call asks AuthRemoteAgent for the token again, and a blank uri skips both the token request and
 * the HTTP call.
 */
package com.pelrirex.bpm.commons.callexternal.agent;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.bpm.commons.support.utils.UrlUtils;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 远程调用服务
 */
@Component
public class CallBackAgent {

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    // 调用外部系统的连接超时时间
    private static final long REST_CONNECT_TIME_OUT = 3;
    // 调用外部系统的数据读取超时时间
    private static final long REST_READ_TIME_OUT = 3;
    // 调用外部系统的数据发送超时时间
    private static final long REST_WRITE_TIME_OUT = 3;
    // 调用外部系统的调用失败重试次数
    private static final int REST_RETRIES = 0;

    public ExternalTaskEndDto callExternalTaskStart(String uri, String tenantId, String externalTaskStartDtoJson) throws IOException {

        // A blank uri returns null with no token request or HTTP call, so callers get the same
        // null as for a reply without a result.
        if (StringUtils.isNotBlank(uri)) {
            AuthRemoteAgent.Token token = authRemoteAgent.getToken();
            DataResult<ExternalTaskEndDto> callExternalResponseDataResult = Restty.create(UrlUtils.generatorTrueUrl(uri, tenantId), REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(externalTaskStartDtoJson)
                    .post(new ParameterTypeReference<DataResult<ExternalTaskEndDto>>() {
                    });
            return null != callExternalResponseDataResult ? callExternalResponseDataResult.getResult() : null;
        }
        return null;
    }

    public void callExternalVoidRsp(String uri, String tenantId, String externalTaskEndDtoJson) throws IOException {

       if (StringUtils.isNotBlank(uri)) {
           AuthRemoteAgent.Token token = authRemoteAgent.getToken();
           Response response = null;
           try {
               response = Restty.create(UrlUtils.generatorTrueUrl(uri, tenantId), REST_CONNECT_TIME_OUT, REST_READ_TIME_OUT, REST_WRITE_TIME_OUT, REST_RETRIES)
                       .addHeader(token.getKey(), token.getValue())
                       .addMediaType(Restty.jsonBody())
                       .requestBody(externalTaskEndDtoJson)
                       .post();
           } finally {
               // The response body is never read; it is closed only to release the connection, and
               // stays null when post throws.
               if (null != response) {
                   response.close();
               }
           }
       }
    }

    public String getCookieTokenValue() throws IOException {
        AuthRemoteAgent.Token token = authRemoteAgent.getToken();
        // For example, a token with key k and value v yields "k=v", and neither part is encoded.
        return token.getKey()+"="+token.getValue();
    }

}
