package com.pelrirex.bpm.commons.dao.dto;

import lombok.Data;

/**
 * One (relationId, nodeId) pair of ApiInfoExtendMapper.selectApiInfoWithBlobs. A null nodeId
 * matches every node of the relation.
 */
@Data
public class ApiInfoQueryCondition {

    private Long relationId;

    private String nodeId;
}
