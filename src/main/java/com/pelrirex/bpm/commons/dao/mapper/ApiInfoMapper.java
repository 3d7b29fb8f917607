/*
 * Row-level access to the api_info table, by primary key id or by ApiInfoExample criteria; each
 * int result is the count of affected or counted rows. No method is annotated here, so MyBatis
 * binds each one to the statement of the same id in this interface's namespace.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ApiInfo;
import com.pelrirex.bpm.commons.dao.ApiInfoExample;
import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ApiInfoMapper {
    int countByExample(ApiInfoExample example);

    int deleteByExample(ApiInfoExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ApiInfoWithBLOBs record);

    int insertSelective(ApiInfoWithBLOBs record);

    List<ApiInfoWithBLOBs> selectByExampleWithBLOBs(ApiInfoExample example);

    List<ApiInfo> selectByExample(ApiInfoExample example);

    ApiInfoWithBLOBs selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ApiInfoWithBLOBs record, @Param("example") ApiInfoExample example);

    int updateByExampleWithBLOBs(@Param("record") ApiInfoWithBLOBs record, @Param("example") ApiInfoExample example);

    int updateByExample(@Param("record") ApiInfo record, @Param("example") ApiInfoExample example);

    int updateByPrimaryKeySelective(ApiInfoWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(ApiInfoWithBLOBs record);

    int updateByPrimaryKey(ApiInfo record);
}
