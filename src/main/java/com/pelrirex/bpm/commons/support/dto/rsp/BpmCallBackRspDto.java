/*
 * Callback response that adds the error code and message returned by the called business side to
 * the inherited task fields.
 */
package com.pelrirex.bpm.commons.support.dto.rsp;

import com.pelrirex.bpm.commons.support.dto.BpmTaskDto;
import lombok.Data;
import lombok.ToString;

/**
 * The generated toString also prints the inherited task fields.
 */
@Data
@ToString(callSuper = true)
public class BpmCallBackRspDto extends BpmTaskDto {
    
    /**
     * 业务错误码（bpm被调用方返回）
     */
    private String businessErrorCode;

    /**
     * 业务错误信息（bpm被调用方返回）
     */
    private String businessErrorMessage;
    
}
