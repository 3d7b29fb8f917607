package com.pelrirex.bpm.commons.support.dto.req;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 开启BPM流程实例请求DTO
 */
@Data
public class StartProcessInstanceReqDto {

    /**
     * 流程开始名称
     */
    private String processStartName;

    /**
     * 业务编号
     */
    private String businessKey;

    /**
     * 流程变量
     */
    private Map<String, Object> variables = new HashMap<>();

}
