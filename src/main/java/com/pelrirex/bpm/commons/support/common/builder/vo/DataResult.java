package com.pelrirex.bpm.commons.support.common.builder.vo;

import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import lombok.Data;

/**
 * 统一返回结果: code 为 SERVICE_OK 时表示成功
 */
@Data
public class DataResult<T> {

    /**
     * 结果码
     */
    private Integer code;

    /**
     * 结果信息
     */
    private String message;

    /**
     * 结果数据
     */
    private T result;

    /**
     * 成功结果, code 与 message 取自 SERVICE_OK (0, "success")
     */
    public static <T> DataResult<T> ok(T result) {
        DataResult<T> dataResult = new DataResult<>();
        dataResult.setCode(CommonStatusCode.SERVICE_OK.getStatus());
        dataResult.setMessage(CommonStatusCode.SERVICE_OK.getMessage());
        dataResult.setResult(result);
        return dataResult;
    }
}
