/*
 * Reads and writes API info records through the generated ApiInfoMapper, building a new criteria
 * object per call that filters on relationId and, for the single-record lookup, also on nodeId.
 * The condition-list query and batch insert go to the hand-written extend mapper instead.
 */
package com.pelrirex.bpm.commons.service.core;

import com.pelrirex.bpm.commons.dao.ApiInfo;
import com.pelrirex.bpm.commons.dao.ApiInfoExample;
import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;
import com.pelrirex.bpm.commons.dao.dto.ApiInfoQueryCondition;
import com.pelrirex.bpm.commons.dao.extend.ApiInfoExtendMapper;
import com.pelrirex.bpm.commons.dao.mapper.ApiInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiInfoService {

    @Autowired
    private ApiInfoMapper apiInfoMapper;

    @Autowired
    private ApiInfoExtendMapper apiInfoExtendMapper;

    /**
     * Returns the first row matching both relationId and nodeId, or null when none match; if
     * several match, the database decides which comes first since no order is set.
     */
    public ApiInfoWithBLOBs queryByUnique(Long relationId, String nodeId) {
        ApiInfoExample apiInfoExample = new ApiInfoExample();
        apiInfoExample.createCriteria().andRelationIdEqualTo(relationId).andNodeIdEqualTo(nodeId);
        List<ApiInfoWithBLOBs> apiInfoList = apiInfoMapper.selectByExampleWithBLOBs(apiInfoExample);
        return (null != apiInfoList && apiInfoList.size() != 0) ? apiInfoList.get(0) : null;
    }

    public List<ApiInfoWithBLOBs> queryByRelationIds(List<ApiInfoQueryCondition> queryConditions){
        return apiInfoExtendMapper.selectApiInfoWithBlobs(queryConditions);
    }

    public List<ApiInfoWithBLOBs> queryByRelationWithBlobs(Long relationId) {
        ApiInfoExample apiInfoExample = new ApiInfoExample();
        apiInfoExample.createCriteria().andRelationIdEqualTo(relationId);
        return apiInfoMapper.selectByExampleWithBLOBs(apiInfoExample);
    }

    /**
     * Same filter as queryByRelationWithBlobs, but selectByExample leaves out the BLOB columns and
     * returns plain ApiInfo rows.
     */
    public List<ApiInfo> queryByRelation(Long relationId) {
        ApiInfoExample apiInfoExample = new ApiInfoExample();
        apiInfoExample.createCriteria().andRelationIdEqualTo(relationId);
        return apiInfoMapper.selectByExample(apiInfoExample);
    }

    /**
     * Removes every row for the relationId and returns the count the mapper reports.
     */
    public int delete(Long relationId) {
        ApiInfoExample apiInfoExample = new ApiInfoExample();
        apiInfoExample.createCriteria().andRelationIdEqualTo(relationId);
        return apiInfoMapper.deleteByExample(apiInfoExample);
    }

    public int insert(ApiInfoWithBLOBs apiInfo) {
        return apiInfoMapper.insert(apiInfo);
    }

    public int batchInsert(List<ApiInfoWithBLOBs> apiInfos) {
        return apiInfoExtendMapper.batchInsert(apiInfos);
    }
}
