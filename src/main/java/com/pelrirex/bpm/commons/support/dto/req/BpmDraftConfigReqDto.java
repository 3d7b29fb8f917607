/*
 * Request data for a process draft configuration, with accessors, equals, hashCode and toString
 * generated by Lombok @Data.
 */
package com.pelrirex.bpm.commons.support.dto.req;

import lombok.Data;

@Data
public class BpmDraftConfigReqDto {
    private String processDefName;
    private String appId;
    private String processCodeName;
    private String processCode;
    private String processConfigDetail;
    private String processBpmnDraft;
    private String processBpmnDraftJson;
    private String description;
    /**
     * Boxed Boolean, so it can be null besides true or false.
     */
    private Boolean copyFromGlobal;
}
