/*
 * Builds the SQL text MyBatis runs for the two provider methods of ApiInfoExtendMapper. Each list
 * element gets its own #{name[i].field} placeholders, with MessageFormat filling in only the
 * index, so every value reaches the database as a bound parameter.
 */
package com.pelrirex.bpm.commons.dao.extend;

import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;
import com.pelrirex.bpm.commons.dao.dto.ApiInfoQueryCondition;

import java.text.MessageFormat;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public class ApiInfoExtendProvider {

    /**
     * Conditions [(5, "n1"), (7, null)] yield: or (relation_id = #{queryConditions[0].relationId}
     * and node_id = #{queryConditions[0].nodeId} ) or (relation_id =
     * #{queryConditions[1].relationId} ).
     */
    public String selectApiInfoWithBlobs(@Param(value = "queryConditions") List<ApiInfoQueryCondition> queryConditions) {
        StringBuilder stringBuilder = new StringBuilder();
        // Every condition follows "1=0" as "or (...)", so an empty list selects no row.
        stringBuilder.append(
            "select id, relation_id, node_id, method, url, date_format, task_type, current_version, inputs, outputs from api_info where 1=0 "
        );
        if (null != queryConditions) {
            for (int i = 0; i < queryConditions.size(); i++) {
                // The index is passed as a String, so MessageFormat applies no number grouping; an
                // int 1000 would print as "1,000" in many locales and break the placeholder.
                stringBuilder.append(MessageFormat.format("or (relation_id = #'{'queryConditions[{0}].relationId} ", String.valueOf(i)));
                if (null != queryConditions.get(i).getNodeId()) {
                    stringBuilder.append(MessageFormat.format("and node_id = #'{'queryConditions[{0}].nodeId} ", String.valueOf(i)));
                }
                stringBuilder.append(") ");
            }
        }
        return stringBuilder.toString();
    }

    public String batchInsert(@Param(value = "records") List<ApiInfoWithBLOBs> records) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(
            "insert into api_info (relation_id, node_id, method, url, date_format, task_type, current_version, inputs, outputs) values "
        );
        // One "(#{records[i].x}, ...)" group per record; the values stay parameters.
        MessageFormat mf = new MessageFormat("(#'{'records[{0}].relationId}, #'{'records[{0}].nodeId}, #'{'records[{0}].method}, "
            + "#'{'records[{0}].url}, #'{'records[{0}].dateFormat}, #'{'records[{0}].taskType}, #'{'records[{0}].currentVersion}, "
            + "#'{'records[{0}].inputs}, #'{'records[{0}].outputs})");
        for (int i = 0; i < records.size(); i++) {
            stringBuilder.append(mf.format(new Object[]{String.valueOf(i)}));
            // Commas go only between groups: three records give group 0, group 1 and group 2 with
            // no trailing comma.
            if (i < (records.size() - 1)) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }
}
