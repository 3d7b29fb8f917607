/*
 * MyBatis data-access operations for PageDefinition rows, targeted either by a Long key or by
 * PageDefinitionExample criteria; MyBatis implements each method from its bound mapped statement.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.PageDefinition;
import com.pelrirex.bpm.commons.dao.PageDefinitionExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PageDefinitionMapper {
    int countByExample(PageDefinitionExample example);

    /**
     * For MyBatis insert, update and delete methods, the int result is the row count reported by
     * the driver.
     */
    int deleteByExample(PageDefinitionExample example);

    int deleteByPrimaryKey(Long id);

    int insert(PageDefinition record);

    int insertSelective(PageDefinition record);

    List<PageDefinition> selectByExampleWithBLOBs(PageDefinitionExample example);

    List<PageDefinition> selectByExample(PageDefinitionExample example);

    PageDefinition selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") PageDefinition record, @Param("example") PageDefinitionExample example);

    int updateByExampleWithBLOBs(@Param("record") PageDefinition record, @Param("example") PageDefinitionExample example);

    int updateByExample(@Param("record") PageDefinition record, @Param("example") PageDefinitionExample example);

    int updateByPrimaryKeySelective(PageDefinition record);

    int updateByPrimaryKeyWithBLOBs(PageDefinition record);

    int updateByPrimaryKey(PageDefinition record);
}
