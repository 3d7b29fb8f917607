/*
 * Runs ApiInfoService against the database set up by IntegrationTest. Rows are written through
 * insert and batchInsert, read back through the unique, relation and condition queries, and
 * removed by relation id. Each test instance draws a random relation id and uses the next id as a
 * second relation, so tests do not see each other's rows, and both relations are deleted after
 * each test even if it fails midway.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.agent.constant.SupportMethod;
import com.pelrirex.bpm.commons.dao.ApiInfo;
import com.pelrirex.bpm.commons.dao.ApiInfoWithBLOBs;
import com.pelrirex.bpm.commons.dao.dto.ApiInfoQueryCondition;
import com.pelrirex.bpm.commons.service.core.ApiInfoService;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * ApiInfoService on MariaDB, including ApiInfoExtendMapper's provider SQL. Rows use random
 * relation ids and are deleted afterwards.
 */
class ApiInfoServiceTest extends IntegrationTest {

    @Autowired
    private ApiInfoService apiInfoService;

    /**
     * Drawn from [2^40, 2^60), so other = relation + 1 cannot overflow a long.
     */
    private final long relation = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 60);

    private final long other = relation + 1;

    @AfterEach
    void deleteRows() {
        // Both ids are cleared because either test may have left rows under either one.
        apiInfoService.delete(relation);
        apiInfoService.delete(other);
    }

    @Test
    void insertQueryAndDelete() {
        ApiInfoWithBLOBs row = row(relation, "n1");
        // insert returns the affected row count and writes the generated id back into the passed
        // row.
        assertThat(apiInfoService.insert(row)).isEqualTo(1);
        assertThat(row.getId()).isNotNull();
        apiInfoService.insert(row(relation, "n2"));

        ApiInfoWithBLOBs found = apiInfoService.queryByUnique(relation, "n1");
        // Compared with the id included, so every column, blobs too, must survive the round trip.
        assertThat(found).usingRecursiveComparison().isEqualTo(row);
        // Both relation and node must match, so an unknown node or the other relation gives null.
        assertThat(apiInfoService.queryByUnique(relation, "n3")).isNull();
        assertThat(apiInfoService.queryByUnique(other, "n1")).isNull();

        // queryByRelation returns ApiInfo rows, while the WithBlobs variant also carries inputs,
        // checked per node below.
        assertThat(apiInfoService.queryByRelation(relation)).extracting(ApiInfo::getNodeId).containsExactlyInAnyOrder("n1", "n2");
        assertThat(apiInfoService.queryByRelationWithBlobs(relation))
                .extracting(ApiInfo::getNodeId, ApiInfoWithBLOBs::getInputs)
                .containsExactlyInAnyOrder(tuple("n1", "{\"node\":\"n1\"}"), tuple("n2", "{\"node\":\"n2\"}"));

        // delete returns the number of rows removed, here the 2 inserted above.
        assertThat(apiInfoService.delete(relation)).isEqualTo(2);
        assertThat(apiInfoService.queryByRelation(relation)).isEmpty();
    }

    @Test
    void batchInsertAndQueryByRelationIds() {
        // Only relation and node are set, so the other columns are stored and read back as null,
        // as the tuple for other shows.
        ApiInfoWithBLOBs sparse = new ApiInfoWithBLOBs();
        sparse.setRelationId(other);
        sparse.setNodeId("n1");
        assertThat(apiInfoService.batchInsert(Arrays.asList(row(relation, "n1"), row(relation, "n2"), sparse))).isEqualTo(3);

        ApiInfoWithBLOBs stored = apiInfoService.queryByUnique(relation, "n2");
        // The id is ignored because a freshly built row has none.
        assertThat(stored).usingRecursiveComparison().ignoringFields("id").isEqualTo(row(relation, "n2"));

        // A condition with a node matches that node; one without matches every node of its relation.
        List<ApiInfoWithBLOBs> found = apiInfoService.queryByRelationIds(Arrays.asList(condition(relation, "n1"), condition(other, null)));
        assertThat(found).extracting(ApiInfo::getRelationId, ApiInfo::getNodeId, ApiInfo::getMethod, ApiInfoWithBLOBs::getOutputs)
                .containsExactlyInAnyOrder(tuple(relation, "n1", SupportMethod.POST, "{\"body\":[]}"), tuple(other, "n1", null, null));
        // An empty or null condition list yields an empty list, not null or an error.
        assertThat(apiInfoService.queryByRelationIds(Collections.emptyList())).isEmpty();
        assertThat(apiInfoService.queryByRelationIds(null)).isEmpty();
    }

    /**
     * Fills every column with fixed values; only the node id and the inputs JSON differ between
     * nodes.
     */
    private static ApiInfoWithBLOBs row(long relationId, String nodeId) {
        ApiInfoWithBLOBs row = new ApiInfoWithBLOBs();
        row.setRelationId(relationId);
        row.setNodeId(nodeId);
        row.setMethod(SupportMethod.POST);
        row.setUrl("http://127.0.0.1:1/orders/{id}");
        row.setDateFormat("yyyy-MM-dd");
        row.setTaskType(BpmTaskType.EXTERNAL_TASK);
        row.setCurrentVersion(3);
        row.setInputs("{\"node\":\"" + nodeId + "\"}");
        row.setOutputs("{\"body\":[]}");
        return row;
    }

    private static ApiInfoQueryCondition condition(long relationId, String nodeId) {
        ApiInfoQueryCondition condition = new ApiInfoQueryCondition();
        condition.setRelationId(relationId);
        condition.setNodeId(nodeId);
        return condition;
    }
}
