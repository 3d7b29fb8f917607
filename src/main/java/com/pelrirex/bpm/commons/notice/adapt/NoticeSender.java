/*
 * Posts a message object as a JSON body to a caller-given URL, with an auth header built from a
 * token fetched on each call, fixed three-unit timeouts and no retries; every failure comes back
 * as a CommonException, never as a false return.
 */
package com.pelrirex.bpm.commons.notice.adapt;

import com.pelrirex.bpm.commons.user.center.AuthRemoteAgent;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;

import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 消息发送器
 */
@Component
public class NoticeSender {

    private static final int connectTimeOut = 3;    //连接超时
    private static final int readTimeOut = 3;   //读取超时
    private static final int writeTimeOut = 3;  //写出超时
    /**
     * Zero retries means a single failed attempt goes straight to the IOException branch.
     */
    private static final int connectRetries = 0;    // 不允许重试

    @Autowired
    private AuthRemoteAgent authRemoteAgent;

    /**
     * 发送消息到组件
     *      消息将发送到指定`url`，且`body`必须使用`Json`格式发送
     *      发送失败抛出异常 CommonException 由调用者自行决定相关策略
     * @param url 指定要发送到的URL定位
     * @param messageBody 指定要发送的消息实体
     * @return 返回发送结果
     */
    public boolean sendMessage(String url, Object messageBody) {
        Response response = null;
        try {
            AuthRemoteAgent.Token token = authRemoteAgent.getToken();
            response = Restty.create(url, connectTimeOut, readTimeOut, writeTimeOut, connectRetries)
                    .addHeader(token.getKey(), token.getValue())
                    .addMediaType(Restty.jsonBody())
                    .requestBody(messageBody)
                    .post();
            // Any non-null response counts as sent; its status code is not inspected here.
            if (null == response) {
                throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, "response is null.");
            }
        } catch (IOException e) {
            throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, e.getMessage());
        } finally {
            // response stays null if the token lookup or post throws, so close runs only once a
            // response exists, releasing its connection.
            if (null != response) {
                response.close();
            }
        }
        return true;
    }

}
