/*
 * Posts a message body as JSON, with the given headers, to a URL through Restty and reads the
 * reply as a DataResult. It returns true only when the reply carries the SERVICE_OK code. A
 * missing reply, any other code, or an IOException is raised as a CommonException with
 * MESSAGE_SENDER_ERROR.
 */
package com.pelrirex.bpm.commons.notice.utils;

import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;
import com.pelrirex.bpm.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.bpm.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.Map;

public class NoticeSender {

    /**
     * These three timeouts and the retry count are shared by every send.
     */
    private static final int connectTimeOut = 3;
    private static final int readTimeOut = 3;
    private static final int writeTimeOut = 3;
    private static final int connectRetries = 1;//重试次数

    public static boolean sendMessage(String url, Map<String, String> headers, Object messageBody) {
        try {
            DataResult<String> response  = Restty.create(url, connectTimeOut, readTimeOut, writeTimeOut, connectRetries)
                    .addHeaders(headers)
                    .addMediaType(Restty.jsonBody())
                    .requestBody(messageBody)
                    .post(new ParameterTypeReference<DataResult<String>>() {});
            // A reply with any code other than SERVICE_OK gets the same "response is null."
            // message as a missing reply.
            if (null == response || CommonStatusCode.SERVICE_OK.status.intValue() != response.getCode()) {
                throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, "response is null.");
            }
            // No path returns false, so callers must catch CommonException to detect failure.
            return true;
        } catch (IOException e) {
            throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, e.getMessage());
        }
    }

}
