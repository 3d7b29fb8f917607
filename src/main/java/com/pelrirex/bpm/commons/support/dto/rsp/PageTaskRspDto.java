package com.pelrirex.bpm.commons.support.dto.rsp;

import com.pelrirex.bpm.commons.support.dto.NodeTaskTypeDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 阻塞流程待办列表响应实体
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageTaskRspDto {

    //阻塞流程待办列表
    List<BpmPageTaskFetchRspDto> bpmPageTaskFetchRspLists;

    //节点列表
    List<NodeTaskTypeDto> nodeTaskTypeLists;

    //流程实例是否处于活动状态:true:活动   false:不在活动状态
    boolean isProcessActive = false;

}
