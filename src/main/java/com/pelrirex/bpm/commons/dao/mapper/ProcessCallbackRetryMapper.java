/*
 * Declares MyBatis mapper operations for ProcessCallbackRetry rows, addressed by a Long primary
 * key or by ProcessCallbackRetryExample criteria. Beside the plain select and update methods it
 * offers WithBLOBs variants, so each caller picks which bound statement runs.
 */
package com.pelrirex.bpm.commons.dao.mapper;

import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetryExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProcessCallbackRetryMapper {
    int countByExample(ProcessCallbackRetryExample example);

    int deleteByExample(ProcessCallbackRetryExample example);

    int deleteByPrimaryKey(Long id);

    int insert(ProcessCallbackRetry record);

    int insertSelective(ProcessCallbackRetry record);

    /**
     * Both select methods take the same criteria object, and MyBatis returns an empty list rather
     * than null when nothing matches.
     */
    List<ProcessCallbackRetry> selectByExampleWithBLOBs(ProcessCallbackRetryExample example);

    List<ProcessCallbackRetry> selectByExample(ProcessCallbackRetryExample example);

    /**
     * MyBatis yields null here when no row has the given id.
     */
    ProcessCallbackRetry selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") ProcessCallbackRetry record, @Param("example") ProcessCallbackRetryExample example);

    int updateByExampleWithBLOBs(@Param("record") ProcessCallbackRetry record, @Param("example") ProcessCallbackRetryExample example);

    int updateByExample(@Param("record") ProcessCallbackRetry record, @Param("example") ProcessCallbackRetryExample example);

    int updateByPrimaryKeySelective(ProcessCallbackRetry record);

    int updateByPrimaryKeyWithBLOBs(ProcessCallbackRetry record);

    int updateByPrimaryKey(ProcessCallbackRetry record);
}
