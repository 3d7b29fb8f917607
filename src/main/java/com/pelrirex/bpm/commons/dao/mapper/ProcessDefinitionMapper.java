/*
 * MyBatis mapper for process definition rows, keyed by a Long id and queried through
 * ProcessDefinitionExample criteria; the methods come in plain and WithBLOBs forms that differ in
 * the record type they read or write.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ProcessDefinition;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProcessDefinitionMapper {
    int countByExample(ProcessDefinitionExample example);

    int deleteByExample(ProcessDefinitionExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ProcessDefinitionWithBLOBs record);

    int insertSelective(ProcessDefinitionWithBLOBs record);

    List<ProcessDefinitionWithBLOBs> selectByExampleWithBLOBs(ProcessDefinitionExample example);

    /**
     * Unlike selectByExampleWithBLOBs, this returns plain ProcessDefinition records for the same
     * criteria.
     */
    List<ProcessDefinition> selectByExample(ProcessDefinitionExample example);

    ProcessDefinitionWithBLOBs selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ProcessDefinitionWithBLOBs record, @Param("example") ProcessDefinitionExample example);

    int updateByExampleWithBLOBs(@Param("record") ProcessDefinitionWithBLOBs record, @Param("example") ProcessDefinitionExample example);

    int updateByExample(@Param("record") ProcessDefinition record, @Param("example") ProcessDefinitionExample example);

    int updateByPrimaryKeySelective(ProcessDefinitionWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(ProcessDefinitionWithBLOBs record);

    int updateByPrimaryKey(ProcessDefinition record);
}
