package com.pelrirex.bpm.commons.dao.extend;

import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;
import com.pelrirex.bpm.commons.dao.dto.ApiInfoQueryCondition;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;

public interface ApiInfoExtendMapper {

    /**
     * Rows matching any one of the conditions, with the BLOB columns. An empty or null list
     * matches nothing.
     */
    @ResultMap("com.pelrirex.bpm.commons.dao.mapper.ApiInfoMapper.ResultMapWithBLOBs")
    @SelectProvider(type = ApiInfoExtendProvider.class, method = "selectApiInfoWithBlobs")
    List<ApiInfoWithBLOBs> selectApiInfoWithBlobs(@Param(value = "queryConditions") List<ApiInfoQueryCondition> queryConditions);

    /**
     * Inserts every record in one statement and returns the inserted row count.
     */
    @InsertProvider(type = ApiInfoExtendProvider.class, method = "batchInsert")
    int batchInsert(@Param(value = "records") List<ApiInfoWithBLOBs> records);
}
