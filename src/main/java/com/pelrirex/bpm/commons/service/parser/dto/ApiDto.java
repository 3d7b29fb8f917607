package com.pelrirex.bpm.commons.service.parser.dto;

import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;

import java.util.List;

import lombok.Data;

/**
 * api模板dto: 请求方式, 地址, 以及请求与响应的封装规则
 */
@Data
public class ApiDto {

    /**
     * 请求方式
     */
    private SupportMethod method;

    /**
     * 请求地址, 可带 {key} 形式的路径变量
     */
    private String url;

    /**
     * 日期格式, 为空或等于默认ISO格式时不做日期转换
     */
    private String dateFormat;

    /**
     * 任务类型
     */
    private BpmTaskType taskType;

    /**
     * api版本
     */
    private Integer apiVersion;

    /**
     * 请求封装规则
     */
    private Request inputs;

    /**
     * 响应封装规则
     */
    private Response outputs;

    /**
     * 请求封装规则, 每一部分为空时不设置
     */
    @Data
    public static class Request {

        /**
         * 请求头
         */
        private List<Raw> headers;

        /**
         * 路径变量
         */
        private List<Raw> pathVariables;

        /**
         * 查询参数
         */
        private List<Raw> parameters;

        /**
         * 请求体
         */
        private List<Raw> body;
    }

    /**
     * 响应封装规则
     */
    @Data
    public static class Response {

        /**
         * 响应体
         */
        private List<Raw> body;
    }
}
