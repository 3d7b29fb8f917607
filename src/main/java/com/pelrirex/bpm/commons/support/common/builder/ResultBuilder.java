package com.pelrirex.bpm.commons.support.common.builder;

import com.pelrirex.bpm.commons.support.common.builder.vo.DataResult;

/**
 * DataResult 构建器
 */
public class ResultBuilder<T> {

    private Integer code;

    private String message;

    public ResultBuilder<T> code(int code) {
        this.code = code;
        return this;
    }

    public ResultBuilder<T> message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Unset parts stay null; the result is never set by this builder.
     */
    public DataResult<T> build() {
        DataResult<T> dataResult = new DataResult<>();
        dataResult.setCode(code);
        dataResult.setMessage(message);
        return dataResult;
    }
}
