/*
 * Same shape as ApiInfoMapper, for process definition history rows: select, delete and update by
 * Long primary key or by ProcessDefinitionHistoryExample criteria. Inserts and the WithBLOBs
 * methods use ProcessDefinitionHistoryWithBLOBs, while selectByExample, updateByExample and
 * updateByPrimaryKey work on the plain ProcessDefinitionHistory type.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistory;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProcessDefinitionHistoryMapper {
    int countByExample(ProcessDefinitionHistoryExample example);

    int deleteByExample(ProcessDefinitionHistoryExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ProcessDefinitionHistoryWithBLOBs record);

    int insertSelective(ProcessDefinitionHistoryWithBLOBs record);

    List<ProcessDefinitionHistoryWithBLOBs> selectByExampleWithBLOBs(ProcessDefinitionHistoryExample example);

    List<ProcessDefinitionHistory> selectByExample(ProcessDefinitionHistoryExample example);

    /**
     * Returns the WithBLOBs type for a single id, and null when no row has that id.
     */
    ProcessDefinitionHistoryWithBLOBs selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ProcessDefinitionHistoryWithBLOBs record, @Param("example") ProcessDefinitionHistoryExample example);

    int updateByExampleWithBLOBs(@Param("record") ProcessDefinitionHistoryWithBLOBs record, @Param("example") ProcessDefinitionHistoryExample example);

    int updateByExample(@Param("record") ProcessDefinitionHistory record, @Param("example") ProcessDefinitionHistoryExample example);

    int updateByPrimaryKeySelective(ProcessDefinitionHistoryWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(ProcessDefinitionHistoryWithBLOBs record);

    int updateByPrimaryKey(ProcessDefinitionHistory record);
}
