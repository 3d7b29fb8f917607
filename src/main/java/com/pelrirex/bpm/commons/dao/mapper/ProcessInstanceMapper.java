/*
 * Declares MyBatis mapper operations for ProcessInstance rows, keyed by a Long id or filtered by a
 * ProcessInstanceExample; MyBatis binds each method to the statement of the same name.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.dao.ProcessInstanceExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProcessInstanceMapper {
    int countByExample(ProcessInstanceExample example);

    int deleteByExample(ProcessInstanceExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ProcessInstance record);

    int insertSelective(ProcessInstance record);

    List<ProcessInstance> selectByExample(ProcessInstanceExample example);

    ProcessInstance selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ProcessInstance record, @Param("example") ProcessInstanceExample example);

    int updateByExample(@Param("record") ProcessInstance record, @Param("example") ProcessInstanceExample example);

    int updateByPrimaryKeySelective(ProcessInstance record);

    int updateByPrimaryKey(ProcessInstance record);
}
