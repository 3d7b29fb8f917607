package com.pelrirex.bpm.commons.notice.adapt;

import com.pelrirex.bpm.commons.auth.AuthRemoteAgent;
import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;

import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoticeSender {

    /**
     * 连接超时
     */
    private static final int connectTimeOut = 3;
    /**
     * 读取超时
     */
    private static final int readTimeOut = 3;
    /**
     * 写超时
     */
    private static final int writeTimeOut = 3;
    /**
     * 重连次数
     */
    private static final int connectRetries = 0;

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * Posts messageBody as JSON to url with an auth token header. Returns true or throws
     * CommonException with MESSAGE_SENDER_ERROR; it never returns false.
     */
    public boolean sendMessage(String url, Object messageBody) {

        try {
            // A token is fetched on every call, and its key becomes the header name.
            AuthRemoteAgent.Token token = authRemoteAgent.getToken();
            // post方式发送通知
            Response response = Restty.create(url,
                            connectTimeOut,
                            readTimeOut,
                            writeTimeOut,
                            connectRetries)
                    // 添加认证token
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(messageBody)
                    .post();

            // A null response is reported the same way as an I/O failure.
            if (null == response) {
                throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, "response is null.");
            }

            return true;

        } catch (IOException e) {
            throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, e.getMessage());
        }

    }
}
