/*
 * Binds the callback.retry.* settings for the startup retry scan: origin service types to scan,
 * retry limit, day window, pool size and name, and an enable switch that is off by default.
 */
package com.pelrirex.bpm.commons.callexternal.config;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "callback.retry")
@Data
public class CallbackRetryProperties {

    //原字段，比如工作流的复用来自那些服务
    @NotEmpty(message = "未配置启动扫描数据库callback-retry-origin-service-type")
    private List<String> originServiceType;

    // 最大重试次数
    private int maxRetries = 3;

    //启动天数
    private int startDay = -30;

    //重试线程池大小 调优参数
    private int retryPoolSize = 5;

    //重试线程池名称
    private String workName = "callBackExecutor";

    //是否开启异步回调，默认关闭
    private boolean enable = false;

}
