package com.pelrirex.bpm.commons.support.dto.external;

import com.pelrirex.bpm.commons.support.dto.common.BpmTaskDto;
import lombok.Data;
import lombok.ToString;

/**
 * 外调请求异步回调接口请求参数
 *
 */
@Data
@ToString(callSuper = true)
public class BpmCallBackRspDto extends BpmTaskDto {

    /**
     * 业务错误编码
     */
    private String businessErrorCode;

    /**
     * 业务错误信息
     */
    private String businessErrorMessage;
}
