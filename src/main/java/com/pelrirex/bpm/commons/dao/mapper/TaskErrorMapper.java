/*
 * MyBatis binds each method to the mapped statement of the same name, to read or change TaskError
 * rows by primary key or by the criteria in a TaskErrorExample; each int result is a row count.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.TaskError;
import com.pelrirex.bpm.commons.dao.TaskErrorExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TaskErrorMapper {
    int countByExample(TaskErrorExample example);

    int deleteByExample(TaskErrorExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(TaskError record);

    int insertSelective(TaskError record);

    List<TaskError> selectByExampleWithBLOBs(TaskErrorExample example);

    List<TaskError> selectByExample(TaskErrorExample example);

    TaskError selectByPrimaryKey(Integer id);

    int updateByExampleSelective(@Param("record") TaskError record, @Param("example") TaskErrorExample example);

    int updateByExampleWithBLOBs(@Param("record") TaskError record, @Param("example") TaskErrorExample example);

    int updateByExample(@Param("record") TaskError record, @Param("example") TaskErrorExample example);

    int updateByPrimaryKeySelective(TaskError record);

    int updateByPrimaryKeyWithBLOBs(TaskError record);

    int updateByPrimaryKey(TaskError record);
}
