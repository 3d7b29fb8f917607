package com.pelrirex.bpm.commons.support.common.builder.vo;

/**
 * 只带数据的返回结果, 例如用户中心登录的回复
 */
@lombok.Data
public class Data<T> {

    /**
     * 结果数据
     */
    private T data;
}
