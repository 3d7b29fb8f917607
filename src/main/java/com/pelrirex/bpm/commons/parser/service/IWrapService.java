package com.pelrirex.bpm.commons.parser.service;

import com.pelrirex.bpm.commons.parser.model.DateFormatter;
import com.pelrirex.bpm.commons.parser.model.Raw;

import java.util.List;
import java.util.Map;

/**
 * 封装服务入口.
 */
public interface IWrapService {

    /**
     * 报文封装
     *
     * @param rawList       -   封装规则
     * @param vPool         -   值池
     * @param dateFormatter -   日期转换格式
     * @param isResultFlatten -    返回结果扁平化处理
     * @return              -   结果
     */
    Map<String, Object> wrap(List<Raw> rawList, Map<String, Object> vPool, DateFormatter dateFormatter, boolean isResultFlatten);

    /**
     * 报文封装 (返回值全部字符串类型, 不进行类型转换)
     *
     * @param rawList       -   封装规则
     * @param vPool         -   值池
     * @param dateFormatter -   日期转换格式
     * @return              -   结果
     */
    Map<String, String> wrapToStringMaps(List<Raw> rawList, Map<String, Object> vPool, DateFormatter dateFormatter);
}
