package com.pelrirex.bpm.commons.support.dto.rsp;

import lombok.Data;

/**
 * 流程定义精简返回对象(不含流程图)
 */
@Data
public class ProcessDefinitionSimpleRspDto {

    //流程编码名称，类似xxxx申请，xxx审批
    private String processCodeName;

    //流程定义key编码，列如act_sys_res_001  act表示信贷模块，sys表示系统流程，res表示资源类流程，001表示001号流程
    private String processCode;

    //应用id
    private String appId;

    //激活状态
    private Integer activeProcess;
}
