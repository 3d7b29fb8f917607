/*
 * Holds retry settings bound from keys under callback.retry, such as callback.retry.max-retries;
 * each field keeps the default shown when its key is not set.
 */
package com.pelrirex.bpm.commons.service.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "callback.retry")
@Data
public class CallbackRetryProperties {

    /**
     * 最大重试次数
     */
    private int maxRetries = 3;

    /**
     * 开始时间，只查询大于这个时间的数据
     */
    private int startDay = -30;

    /**
     * 重试线程数量
     */
    private int retryPoolSize = 5;

    /**
     * 工作线程池
     */
    private String workName = "callBackExecutor";


    private boolean enable = false;
}
