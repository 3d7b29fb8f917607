/*
 * Builds the SQL text for ProcessDefinitionExtendMapper's grouped list and count queries. Both
 * call conditionToString, which appends the optional app and code filters as #{...} placeholders,
 * so the count matches the list without paging. Only orderBy is written into the text directly,
 * after a pattern check.
 */
package com.pelrirex.bpm.commons.dao.extend;

import java.text.MessageFormat;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public class ProcessDefinitionExtendProvider {

    public String selectDistinctProcessCode(
        @Param(value = "appIds") List<String> appIds,
        @Param(value = "processCode") String processCode,
        @Param(value = "orderBy") String orderBy,
        @Param(value = "offset") Integer offset,
        @Param(value = "size") Integer size
    ){

        StringBuilder stringBuilder = new StringBuilder();
        // having 1=1 is always true and lets each filter start with and. The filters test grouped
        // columns, so HAVING can apply them.
        stringBuilder.append(
            "select process_code, process_code_name, app_id, count(process_code) as active_process from process_definition group by process_code, process_code_name, app_id having 1=1 "
        );

        conditionToString(appIds, processCode, stringBuilder);
        // A column name cannot be a bound parameter: it goes into the SQL itself, so it must be a
        // plain name, optionally followed by asc or desc.
        if(null != orderBy){
            // For example "app_id desc" passes, while "app_id desc, process_code" or any quoted
            // text throws before SQL is returned.
            if(!orderBy.matches("\\w+( (?i:asc|desc))?")){
                throw new IllegalArgumentException("orderBy must be a column name, optionally followed by asc or desc.");
            }
            stringBuilder.append("order by ").append(orderBy).append(" ");
        }
        // Skips offset groups and returns at most size, both bound as parameters.
        stringBuilder.append("limit #{offset}, #{size}");

        return stringBuilder.toString();
    }

    public String selectDistinctProcessCodeCount(
        @Param(value = "appIds") List<String> appIds,
        @Param(value = "processCode") String processCode
    ){

        StringBuilder stringBuilder = new StringBuilder();
        // Counts the groups of the list query, not the rows.
        stringBuilder.append("select count(*) from (select process_code from process_definition group by process_code, process_code_name, app_id having 1=1 ");

        conditionToString(appIds, processCode, stringBuilder);
        // The derived table is given an alias, since the outer select reads from a subquery.
        stringBuilder.append(") as process_codes");

        return stringBuilder.toString();
    }

    private void conditionToString(
        @Param(value = "appIds") List<String> appIds,
        @Param(value = "processCode") String processCode,
        StringBuilder stringBuilder
    ){
        // A null or empty list adds no filter, so an empty in () is never written.
        if(null != appIds && appIds.size() > 0){
            stringBuilder.append("and app_id in (");
            // produces one #{appIds[i]} placeholder per element
            MessageFormat mf = new MessageFormat("#'{'appIds[{0}]}");
            for(int i = 0; i < appIds.size(); i++){
                stringBuilder.append(mf.format(new Object[]{i}));
                // With three ids this yields #{appIds[0]},#{appIds[1]},#{appIds[2]}, with commas
                // only between items.
                if(i < (appIds.size() - 1)){
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append(") ");
        }
        if(null != processCode){
            stringBuilder.append("and process_code = #{processCode} ");
        }
    }
}
