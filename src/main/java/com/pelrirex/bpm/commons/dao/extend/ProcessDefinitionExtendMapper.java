/*
 * Declares the MyBatis queries for process definitions grouped by code, name and app: a paged list
 * and a matching group count. Both take their SQL from ProcessDefinitionExtendProvider, which
 * receives the same named parameters. MyBatis then binds the #{...} placeholders the provider
 * emits from these @Param names, so the names on both sides must match.
 */
package com.pelrirex.bpm.commons.dao.extend;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.type.JdbcType;

public interface ProcessDefinitionExtendMapper {

    /**
     * Each row is one group, and active_process holds how many process_definition rows share that
     * code, name and app. The id ProcessDefinitionMap lets other statements reuse this mapping.
     */
    @Results(id = "ProcessDefinitionMap", value = {
            @Result(column = "process_code", property = "processCode", jdbcType = JdbcType.VARCHAR),
            @Result(column = "process_code_name", property = "processCodeName", jdbcType = JdbcType.VARCHAR),
            @Result(column = "app_id", property = "appId", jdbcType = JdbcType.VARCHAR),
            @Result(column = "active_process",property = "activeProcess", jdbcType = JdbcType.INTEGER)
    })
    @SelectProvider(type = ProcessDefinitionExtendProvider.class, method = "selectDistinctProcessCode")
    List<ProcessDefinitionSimple> selectDistinctProcessCode(
        @Param(value = "appIds") List<String> appIds,
        @Param(value = "processCode") String processCode,
        @Param(value = "orderBy") String orderBy,
        @Param(value = "offset") Integer offset,
        @Param(value = "size") Integer size
    );


    /**
     * Counts the groups of the list query, with the same filters and without paging. Null or
     * empty appIds, or a null processCode, drops that filter.
     */
    @SelectProvider(type = ProcessDefinitionExtendProvider.class, method = "selectDistinctProcessCodeCount")
    int selectDistinctProcessCodeCount(
        @Param(value = "appIds") List<String> appIds,
        @Param(value = "processCode") String processCode
    );

}
