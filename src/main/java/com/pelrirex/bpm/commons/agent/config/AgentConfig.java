package com.pelrirex.bpm.commons.agent.config;

import lombok.Data;

/**
 * agent全局配置
 */
@Data
public class AgentConfig {

    /**
     * 连接超时时间
     */
    public long connectTimeOut = 10;

    /**
     * 读超时时间
     */
    public long readTimeOut = 10;

    /**
     * 写超时时间
     */
    public long writeTimeOut = 10;

    /**
     * 默认重试次数
     */
    public int retries = 0;
}
