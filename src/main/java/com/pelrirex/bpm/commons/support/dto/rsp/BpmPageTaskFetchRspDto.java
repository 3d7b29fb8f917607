package com.pelrirex.bpm.commons.support.dto.rsp;

import lombok.Data;

/**
 * 阻塞流程待办
 */
@Data
public class BpmPageTaskFetchRspDto {
}
