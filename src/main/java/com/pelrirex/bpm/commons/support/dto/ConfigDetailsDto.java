/*
 * Holds a process configuration, made of variable definitions, one process-level ProcessInfo and
 * per-node NodeInfo entries keyed by node id, and answers lookups against it. Every per-node
 * accessor goes through getNodeInfo, so a null map or an unknown id gives null instead of an
 * exception. A node's single resourceKey is returned under a different name depending on its task
 * type: as a page key for MODULE_TASK, or as a callback key for EXTERNAL_TASK or MICRO_FLOW_TASK.
 * The derived no-arg getters carry @JsonIgnore, so Jackson does not serialize them as extra
 * properties next to the Lombok-generated ones.
 */
package com.pelrirex.bpm.commons.support.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pelrirex.bpm.commons.support.common.BpmTaskType;
import com.pelrirex.bpm.commons.support.dto.trigger.front.TriggerInfo;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class ConfigDetailsDto {

    private List<VariablesDef> variablesDefList;

    private ProcessInfo processInfo;

    /**
     * Keyed by node id; read by getNodeInfo and getNodeTypes.
     */
    private Map<String, NodeInfo>  nodeInfoMaps;


    @Data
    public static class ProcessInfo{
        private String processStartKey;
        private BpmTaskType taskType;
        private String resourceKey;
    }

    @Data
    public static class NodeInfo{
        private BpmTaskType taskType;
        private String resourceKey;
        private TriggerInfo triggerInfo;
    }

    @Data
    public static class VariablesDef{
        private String code;
        private String des;
        /**
         * Defaults to true, so a variable stays nullable unless the configuration sets false.
         */
        private boolean nullable = true;
    }

    @Data
    public static class GlobalConvert{
        private  String processKey;

        private Map<String, String> candidateGroups;
    }

    @JsonIgnore
    public String getProcessStartKey(){
        return null!=processInfo?processInfo.getProcessStartKey():null;
    }


    /**
     * Returns the process resource key only for EXTERNAL_TASK or MICRO_FLOW_TASK; any other type,
     * a null type or a null processInfo gives null.
     */
    @JsonIgnore
    public String getEndResourceKey(){
        if(null!=processInfo
                && null!=processInfo.getTaskType()
                && (processInfo.getTaskType().equals(BpmTaskType.EXTERNAL_TASK)
                    ||processInfo.getTaskType().equals(BpmTaskType.MICRO_FLOW_TASK))){
            return processInfo.getResourceKey();
        }
        return null;
    }

    /**
     * Returns null rather than an empty map when nodeInfoMaps is null, and leaves out nodes
     * without a task type, e.g. {a: MODULE_TASK, b: no type} yields {a: MODULE_TASK}.
     */
    @JsonIgnore
    public Map<String, BpmTaskType> getNodeTypes(){

        if(null!=nodeInfoMaps){
            Map<String, BpmTaskType> bpmTaskTypeMap = new HashMap<>();
            nodeInfoMaps.forEach((key, value) -> {
                if(null!=value.getTaskType()){
                    bpmTaskTypeMap.put(key, value.getTaskType());
                }
            });
            return bpmTaskTypeMap;
        }
        return null;
    }

    @JsonIgnore
    public NodeInfo getNodeInfo(String nodeId){
        return null!=nodeInfoMaps?nodeInfoMaps.get(nodeId):null;
    }

    @JsonIgnore
    public BpmTaskType getBpmTaskType(String nodeId){
        NodeInfo nodeInfo = getNodeInfo(nodeId);
        return null!=nodeInfo?nodeInfo.getTaskType(): null;
    }

    @JsonIgnore
    public String getResourceKey(String nodeId){
        NodeInfo nodeInfo = getNodeInfo(nodeId);
        return null!=nodeInfo?nodeInfo.getResourceKey(): null;
    }

    @JsonIgnore
    public String getPageKey(String nodeId){
        NodeInfo nodeInfo = getNodeInfo(nodeId);
        // For a node of any type other than MODULE_TASK, null is returned even if it has a
        // resourceKey.
        if(null!=nodeInfo
                && null!=nodeInfo.getTaskType()
                 && nodeInfo.getTaskType().equals(BpmTaskType.MODULE_TASK)){
            return nodeInfo.getResourceKey();
        }
        return null;
    }


    @JsonIgnore
    public String getCallbackKey(String nodeId){
        NodeInfo nodeInfo = getNodeInfo(nodeId);
        // Same type rule as getEndResourceKey, applied to one node instead of the process.
        if(null!=nodeInfo
                && null!=nodeInfo.getTaskType()
                && (nodeInfo.getTaskType().equals(BpmTaskType.EXTERNAL_TASK)
                ||nodeInfo.getTaskType().equals(BpmTaskType.MICRO_FLOW_TASK))){
            return nodeInfo.getResourceKey();
        }
        return null;
    }


    @JsonIgnore
    public TriggerInfo getTriggerInfo(String nodeId){
        NodeInfo nodeInfo = getNodeInfo(nodeId);
        return null!=nodeInfo?nodeInfo.getTriggerInfo():null;
    }


}
