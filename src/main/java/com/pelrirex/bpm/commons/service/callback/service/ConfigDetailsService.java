/*
 * Reads a process definition's config-details JSON and parses it into ConfigDetailsDto. The active
 * definition table is checked first and the history table is the fallback. A single-id form and a
 * batch form both use the same query and parse helpers. A parse failure is logged and gives null,
 * or no map entry, instead of throwing.
 */
package com.pelrirex.bpm.commons.service.callback.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryExample;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionHistoryWithBLOBs;
import com.pelrirex.bpm.commons.dao.ProcessDefinitionWithBLOBs;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionHistoryMapper;
import com.pelrirex.bpm.commons.dao.mapper.ProcessDefinitionMapper;
import com.pelrirex.bpm.commons.parser.utils.ObjectMapperUtils;
import com.pelrirex.bpm.commons.support.dto.ConfigDetailsDto;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigDetailsService {
    private static final Logger log = LoggerFactory.getLogger(ConfigDetailsService.class);
    @Autowired
    private ProcessDefinitionMapper processDefinitionMapper;
    @Autowired
    private ProcessDefinitionHistoryMapper processDefinitionHistoryMapper;

    /**
     * Returns null when neither table has the id, or when its stored JSON is null or cannot be
     * parsed.
     */
    public String queryEndResourceKeyByDefId(String defId) {
        ConfigDetailsDto configDetailsDto = queryProcessConfigs(defId);
        if (null != configDetailsDto) {
            return configDetailsDto.getEndResourceKey();
        }
        return null;
    }

    public ConfigDetailsDto queryProcessConfigs(String defId) {
        List<String> defIds=Lists.newArrayList(defId);
        List<ProcessDefinitionWithBLOBs> processConfigs = queryActiveDefinitions(defIds);
        if (null != processConfigs && processConfigs.size() > 0) {
            // If an active row exists, its parse result is returned even when it is null, so
            // history is not consulted for an id whose active JSON is missing or malformed. With
            // several active rows, only the first is used.
            return parserActive(processConfigs.get(0));
        }
        List<ProcessDefinitionHistoryWithBLOBs> processDefinitionHistoryWithBLOBs = queryHistoryDefinitions(defIds);
        if (null != processDefinitionHistoryWithBLOBs && processDefinitionHistoryWithBLOBs.size() > 0) {
            return parserHistory(processDefinitionHistoryWithBLOBs.get(0));
        }
        return null;
    }

    public Map<String, ConfigDetailsDto> queryConfigDetailsList(List<String> defIds){
        // A concurrent map is needed because the parallel streams below write into it from several
        // threads. If two active rows share a processDefId, which one ends up in the map is not
        // fixed.
        Map<String, ConfigDetailsDto> results =Maps.newConcurrentMap();
        List<ProcessDefinitionWithBLOBs> processConfigs = queryActiveDefinitions(defIds);
        if (null != processConfigs && processConfigs.size() > 0) {
            processConfigs.parallelStream().forEach(processDefinition->{
                ConfigDetailsDto configDetailsDto=parserActive(processDefinition);
                if(null != configDetailsDto){
                    results.put(processDefinition.getProcessDefId(), configDetailsDto);
                }
            });
        }
        // History is read only when fewer active rows came back than ids were asked for, e.g. 2
        // rows for 3 ids. It is queried with all ids, not just the missing ones, and fills in only
        // the ids that no active row gave.
        if(null == processConfigs || processConfigs.size() < defIds.size()){
            List<ProcessDefinitionHistoryWithBLOBs> processDefinitionHistoryWithBLOBs = queryHistoryDefinitions(defIds);
            if (null != processDefinitionHistoryWithBLOBs && processDefinitionHistoryWithBLOBs.size() > 0) {
                // The size check above counts rows, not parsed entries. An id whose active row
                // failed to parse is therefore filled from history only when some other id had no
                // active row at all.
                processDefinitionHistoryWithBLOBs.parallelStream().forEach(processDefinitionHistoryWithBLOB->{
                    ConfigDetailsDto configDetailsDto=parserHistory(processDefinitionHistoryWithBLOB);
                    if(null != configDetailsDto){
                        results.putIfAbsent(processDefinitionHistoryWithBLOB.getProcessDefId(), configDetailsDto);
                    }
                });
            }
        }
        return results;
    }

    /**
     * The WithBLOBs select includes the large text columns, which is where processConfigDetail is
     * read from.
     */
    public List<ProcessDefinitionWithBLOBs> queryActiveDefinitions(List<String> defIds) {
        ProcessDefinitionExample processDefinitionExample = new ProcessDefinitionExample();
        processDefinitionExample.createCriteria().andProcessDefIdIn(defIds);
        return processDefinitionMapper.selectByExampleWithBLOBs(processDefinitionExample);
    }

    public List<ProcessDefinitionHistoryWithBLOBs> queryHistoryDefinitions(List<String> defIds) {
        ProcessDefinitionHistoryExample processDefinitionHistoryExample = new ProcessDefinitionHistoryExample();
        processDefinitionHistoryExample.createCriteria().andProcessDefIdIn(defIds);
        return processDefinitionHistoryMapper.selectByExampleWithBLOBs(processDefinitionHistoryExample);
    }

    /**
     * Returns null when the detail is null or the JSON cannot be parsed. The exception is dropped,
     * and the warning does not include its message.
     */
    public ConfigDetailsDto parserActive(ProcessDefinitionWithBLOBs processDefinitionWithBLOBs){
        if (null != processDefinitionWithBLOBs.getProcessConfigDetail()) {
            try {
                return ObjectMapperUtils.json2Object(processDefinitionWithBLOBs.getProcessConfigDetail(), ConfigDetailsDto.class);
            } catch (Exception e) {
                log.warn("反序列化ConfigDetailsDto失败!");
            }
        }
        return null;
    }

    /**
     * Same rules as parserActive, applied to a history row: null detail or unparsable JSON gives
     * null.
     */
    public ConfigDetailsDto parserHistory(ProcessDefinitionHistoryWithBLOBs processDefinitionHistoryWithBLOBs){
        if (null != processDefinitionHistoryWithBLOBs.getProcessConfigDetail()) {
            try {
                return ObjectMapperUtils.json2Object(processDefinitionHistoryWithBLOBs.getProcessConfigDetail(), ConfigDetailsDto.class);
            } catch (Exception e) {
                log.warn("反序列化ConfigDetailsDto失败!");
            }
        }
        return null;
    }

}
