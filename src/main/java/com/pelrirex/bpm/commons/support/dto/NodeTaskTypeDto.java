/*
 * Pairs a task definition id with its BpmTaskType; @Data and @AllArgsConstructor generate the
 * accessors and a two-argument constructor.
 */
package com.pelrirex.bpm.commons.support.dto;

import com.pelrirex.bpm.commons.support.common.BpmTaskType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class NodeTaskTypeDto {
    private String taskDefId;
    private BpmTaskType bpmTaskType;
}
