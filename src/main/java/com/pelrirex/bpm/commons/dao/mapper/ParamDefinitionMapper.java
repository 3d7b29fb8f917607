/*
 * MyBatis data-access operations for ParamDefinition rows, built like the page mapper: each method
 * targets rows by a Long key or by ParamDefinitionExample criteria.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ParamDefinition;
import com.pelrirex.bpm.commons.dao.ParamDefinitionExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ParamDefinitionMapper {
    int countByExample(ParamDefinitionExample example);

    int deleteByExample(ParamDefinitionExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ParamDefinition record);

    int insertSelective(ParamDefinition record);

    List<ParamDefinition> selectByExampleWithBLOBs(ParamDefinitionExample example);

    /**
     * MyBatis returns an empty list, not null, when no row matches.
     */
    List<ParamDefinition> selectByExample(ParamDefinitionExample example);

    /**
     * Yields null when no row has the given id; more than one matching row makes MyBatis throw.
     */
    ParamDefinition selectByPrimaryKey(Long id);

    /**
     * Without these names, a two-argument method would give the statement only positional names.
     */
    int updateByExampleSelective(@Param("record") ParamDefinition record, @Param("example") ParamDefinitionExample example);

    int updateByExampleWithBLOBs(@Param("record") ParamDefinition record, @Param("example") ParamDefinitionExample example);

    int updateByExample(@Param("record") ParamDefinition record, @Param("example") ParamDefinitionExample example);

    int updateByPrimaryKeySelective(ParamDefinition record);

    int updateByPrimaryKeyWithBLOBs(ParamDefinition record);

    int updateByPrimaryKey(ParamDefinition record);
}
