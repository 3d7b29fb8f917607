/*
 * Declares MyBatis mapper operations for ProcessCallbackConfig rows: counting, selecting,
 * inserting, updating and deleting, either by a Long primary key or by the criteria held in a
 * ProcessCallbackConfigExample.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ProcessCallbackConfig;
import com.pelrirex.bpm.commons.dao.ProcessCallbackConfigExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProcessCallbackConfigMapper {
    int countByExample(ProcessCallbackConfigExample example);

    int deleteByExample(ProcessCallbackConfigExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ProcessCallbackConfig record);

    int insertSelective(ProcessCallbackConfig record);

    List<ProcessCallbackConfig> selectByExample(ProcessCallbackConfigExample example);

    ProcessCallbackConfig selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ProcessCallbackConfig record, @Param("example") ProcessCallbackConfigExample example);

    int updateByExample(@Param("record") ProcessCallbackConfig record, @Param("example") ProcessCallbackConfigExample example);

    int updateByPrimaryKeySelective(ProcessCallbackConfig record);

    int updateByPrimaryKey(ProcessCallbackConfig record);
}
