package com.pelrirex.bpm.commons.notice.utils;

import com.pelrirex.bpm.commons.exception.CommonException;
import com.pelrirex.bpm.commons.exception.constant.CommonStatusCode;
import com.pelrirex.bpm.commons.support.vo.DataResult;
import com.pelrirex.commons.utils.rest.ParameterTypeReference;
import com.pelrirex.commons.utils.rest.Restty;

import java.io.IOException;
import java.util.Map;

public class NoticeSender {
    /**
     * Passed to Restty.create for every request, together with one connect retry.
     */
    private static final int connectTimeOut = 3;
    private static final int readTimeOut = 3;
    private static final int writeTimeOut = 3;
    private static final int connectRetries = 1;

    /**
     * Returns true only when the response status equals SERVICE_OK. In every other case it throws
     * CommonException, so callers never get false from here.
     */
    public static boolean sendMessage(String url, Map<String, String> headers, Object messageBody) {
        try {
            DataResult<String> response = Restty.<DataResult<String>>create(url, connectTimeOut, readTimeOut, writeTimeOut, connectRetries)
                    .addHeaders(headers).addMediaType(Restty.jsonBody()).requestBody(messageBody)
                    .post(new ParameterTypeReference<DataResult<String>>() {
                    });
            if (null == response || CommonStatusCode.SERVICE_OK.status.intValue() != response.getStatus()) {
                throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, "response is null.");
            }
            return true;
        } catch (IOException e) {
            throw new CommonException(CommonStatusCode.MESSAGE_SENDER_ERROR.status, e.getMessage());
        }
    }
}
