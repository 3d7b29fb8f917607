package com.pelrirex.bpm.commons.support.dto;

import lombok.Data;

/**
 * 正在或者待执行的模块任务
 */
@Data
public class ActiveModuleTaskDto {
}
