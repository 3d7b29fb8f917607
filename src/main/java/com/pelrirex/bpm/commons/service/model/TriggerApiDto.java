package com.pelrirex.bpm.commons.service.model;

import com.pelrirex.bpm.commons.service.parser.dto.ApiDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Title: TriggerApiDto.java
 * @Package com.pelrirex.bpm.commons.service.model
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class TriggerApiDto extends ApiDto {

    /**
     * 触发器类型，见{@link com.pelrirex.bpm.commons.support.common.TriggerType}
     */
    private Integer triggerType;

}
