/*
 * Response payload carrying a process's running or pending tasks, the candidate handling types of
 * its user task nodes, and whether the process is still active.
 */
package com.pelrirex.bpm.commons.support.dto.rsp;

import com.pelrirex.bpm.commons.support.dto.ActiveModuleTaskDto;
import com.pelrirex.bpm.commons.support.dto.NodeTaskTypeDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-args constructor takes the fields in declaration order: tasks, node types, active flag.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActiveModuleTaskRspDto {
	// 正在或者待执行的任务列表
	List<ActiveModuleTaskDto> activeModuleTasks;
	// 流程用户任务节点的候选办理类型列表
	List<NodeTaskTypeDto> nodeTaskTypes;
	// 流程是否仍在活动
	Boolean isProcessActive;
}
