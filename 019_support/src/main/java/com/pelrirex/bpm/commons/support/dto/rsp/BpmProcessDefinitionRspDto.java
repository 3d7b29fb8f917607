package com.pelrirex.bpm.commons.support.dto.rsp;

import lombok.Data;

@Data
public class BpmProcessDefinitionRspDto implements Comparable<BpmProcessDefinitionRspDto>{
    private Long id;
    private String processDefName;
    private String processCode;
    private String processCodeName;
    private String processDefId;
    private String processDefKey;
    private String tenantId;
    private String processUpdator;
    private String processCreator;
    private Long createTime;
    private Long updateTime;
    private Long deployTime;
    private Integer processVersion;
    private Integer globalVersion;
    private String appId;
    private String description;
    private String processConfigDetail;
    private String processBpmnDraft;
    private String processBpmnDraftJson;
    private int historyVersions;

    /**
     * Orders by process code, then the "global" tenant first, then tenant id, then newest version first.
     */
    @Override
    public int compareTo(BpmProcessDefinitionRspDto o) {
        // processCode, tenantId and processVersion must be non-null on both sides, or these calls
        // throw NullPointerException.
        if (getProcessCode().compareTo(o.getProcessCode()) > 0) {
            return 1;
        } else if (getTenantId().equals("global") && !o.getTenantId().equals("global")) {
            return -1;
        } else if (!getTenantId().equals("global") && o.getTenantId().equals("global")) {
            return 1;
        } else if (getTenantId().compareTo(o.getTenantId()) > 0) {
            return 1;
        } else if (getProcessVersion().compareTo(o.getProcessVersion()) > 0) {
            return -1;
        }
        return 0;
    }
}
