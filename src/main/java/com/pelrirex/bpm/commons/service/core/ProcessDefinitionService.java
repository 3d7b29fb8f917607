/*
 * Looks up process definitions across an active table and a history table, both keyed by
 * processDefId. Single lookups try the active table first and fall back to history, copying a
 * history row into the active type so callers get one shape. The bulk queryIds merges both tables
 * into a processDefId-to-id map. The remaining public methods each query one table, with or
 * without BLOB columns, and do no merging.
 */
package com.pelrirex.bpm.commons.service.core;

import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.dao.ProcessDefinition;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistory;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryWithBLOBs;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionWithBLOBs;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionHistoryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessDefinitionService {

    @Autowired
    private ProcessDefinitionMapper processDefinitionMapper;

    @Autowired
    private ProcessDefinitionHistoryMapper processDefinitionHistoryMapper;

    /**
     * 查询id
     *
     * @param definitionIds
     * @return
     */
    public Map<String, Long> queryIds(List<String> definitionIds) {
        // Maps processDefId to row id across both tables. History rows only fill in ids that no
        // active row gave, so an id present in both keeps its active row's id. Ids found in neither
        // table are absent from the map.
        Map<String, Long> idMaps = Maps.newHashMap();
        // The active pass must run before the history pass: the history loop uses putIfAbsent, so
        // if the two were swapped the history ids would win. Within one list a repeated
        // processDefId is overwritten by put, so the last active row wins.
        List<ProcessDefinition> processDefinitions = queryActiveDefinitions(definitionIds);
        // A null list from the mapper is skipped, and an empty list adds nothing.
        if (null != processDefinitions) {
            processDefinitions.forEach(processDefinition -> {
                idMaps.put(processDefinition.getProcessDefId(), processDefinition.getId());
            });
        }
        List<ProcessDefinitionHistory> processDefinitionHistories = queryHistoryDefinitions(definitionIds);
        if (null != processDefinitionHistories) {
            processDefinitionHistories.forEach(processDefinitionHistory -> {
                // For ids [a, b] with a in both tables (active id 10, history id 20) and b only in
                // history (id 30), the result is {a=10, b=30}.
                idMaps.putIfAbsent(processDefinitionHistory.getProcessDefId(), processDefinitionHistory.getId());
            });
        }
        return idMaps;
    }

    /**
     * 查询流程定义
     *
     * @param definitionId
     * @return
     */
    public ProcessDefinition queryProcessDefinition(String definitionId) {
        // Returns the active row if there is one; otherwise a history row copied into a new
        // ProcessDefinition, or null when neither table has the id.
        ProcessDefinition processDefinition = queryActiveDefinition(definitionId);
        if (null == processDefinition) {
            ProcessDefinitionHistory processDefinitionHistory = queryHistoryDefinition(definitionId);
            if (null != processDefinitionHistory) {
                processDefinition = new ProcessDefinition();
                // copyProperties fills only properties whose names and types match on both
                // classes; anything the history type lacks stays at its default.
                BeanUtils.copyProperties(processDefinitionHistory, processDefinition);
            }
        }
        return processDefinition;
    }

    /**
     * 查询流程定义
     *
     * @param definitionId
     * @return
     */
    public ProcessDefinitionWithBLOBs queryProcessDefinitionWithBlobs(String definitionId) {
        // Same fallback as queryProcessDefinition, but selecting BLOB columns too, so the result
        // also carries the large fields from whichever table matched.
        ProcessDefinitionWithBLOBs processDefinitionWithBLOBs = queryActiveDefinitionWithBlobs(definitionId);
        if (null == processDefinitionWithBLOBs) {
            ProcessDefinitionHistoryWithBLOBs processDefinitionHistoryWithBLOBs =
                    queryHistoryDefinitionWithBlobs(definitionId);
            if (null != processDefinitionHistoryWithBLOBs) {
                processDefinitionWithBLOBs = new ProcessDefinitionWithBLOBs();
                BeanUtils.copyProperties(processDefinitionHistoryWithBLOBs, processDefinitionWithBLOBs);
            }
        }
        return processDefinitionWithBLOBs;
    }

    /**
     * Filters on processDefId only and returns the first row or null; if several rows share the
     * id, the database decides which comes first since no order is set.
     */
    public ProcessDefinition queryActiveDefinition(String definitionId) {
        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdEqualTo(definitionId);
        List<ProcessDefinition> processDefinitions = processDefinitionMapper.selectByExample(processDefinitionExample);
        return (null != processDefinitions && processDefinitions.size() != 0) ? processDefinitions.get(0) : null;
    }

    /**
     * History counterpart of queryActiveDefinition, with the same first-row-or-null rule.
     */
    public ProcessDefinitionHistory queryHistoryDefinition(String definitionId) {
        ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
        processDefinitionHistoryExample.createCriteria().andProcessDefIdEqualTo(definitionId);
        List<ProcessDefinitionHistory> processDefinitionHistories =
                processDefinitionHistoryMapper.selectByExample(processDefinitionHistoryExample);
        return (null != processDefinitionHistories && processDefinitionHistories.size() != 0) ?
                processDefinitionHistories.get(0) : null;
    }

    /**
     * Like queryActiveDefinition, but including the BLOB columns.
     */
    public ProcessDefinitionWithBLOBs queryActiveDefinitionWithBlobs(String definitionId) {
        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdEqualTo(definitionId);
        List<ProcessDefinitionWithBLOBs> processDefinitionWithBLOBs =
                processDefinitionMapper.selectByExampleWithBLOBs(processDefinitionExample);
        return (null != processDefinitionWithBLOBs && processDefinitionWithBLOBs.size() != 0) ?
                processDefinitionWithBLOBs.get(0) : null;
    }

    /**
     * Like queryHistoryDefinition, but including the BLOB columns.
     */
    public ProcessDefinitionHistoryWithBLOBs queryHistoryDefinitionWithBlobs(String definitionId) {
        ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
        processDefinitionHistoryExample.createCriteria().andProcessDefIdEqualTo(definitionId);
        List<ProcessDefinitionHistoryWithBLOBs> processDefinitionHistoryWithBLOBs =
                processDefinitionHistoryMapper.selectByExampleWithBLOBs(processDefinitionHistoryExample);
        return (null != processDefinitionHistoryWithBLOBs && processDefinitionHistoryWithBLOBs.size() != 0) ?
                processDefinitionHistoryWithBLOBs.get(0) : null;
    }

    /**
     * Returns every active row whose processDefId is in defIds, in the database's order. Ids
     * without an active row are simply absent, with no history fallback.
     */
    public List<ProcessDefinition> queryActiveDefinitions(List<String> defIds) {
        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdIn(defIds);
        return processDefinitionMapper.selectByExample(processDefinitionExample);
    }

    /**
     * History rows only; queryIds uses this list for the ids the active one lacks.
     */
    public List<ProcessDefinitionHistory> queryHistoryDefinitions(List<String> defIds) {
        ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
        processDefinitionHistoryExample.createCriteria().andProcessDefIdIn(defIds);
        return processDefinitionHistoryMapper.selectByExample(processDefinitionHistoryExample);
    }

    /**
     * BLOB-including form of queryActiveDefinitions. Callers that need history rows must also call
     * queryHistoryDefinitionWithBlobLists and merge the results themselves.
     */
    public List<ProcessDefinitionWithBLOBs> queryActiveDefinitionWithBlobLists(List<String> defIds) {
        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdIn(defIds);
        return processDefinitionMapper.selectByExampleWithBLOBs(processDefinitionExample);
    }

    /**
     * Returns history rows with BLOB columns for all given ids, whether or not an active row
     * exists for them.
     */
    public List<ProcessDefinitionHistoryWithBLOBs> queryHistoryDefinitionWithBlobLists(List<String> defIds) {
        ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
        processDefinitionHistoryExample.createCriteria().andProcessDefIdIn(defIds);
        return processDefinitionHistoryMapper.selectByExampleWithBLOBs(processDefinitionHistoryExample);
    }
}
