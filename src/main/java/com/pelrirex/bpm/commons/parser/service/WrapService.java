/*
 * Builds an output map from a list of mapping rules. Each Raw's source path is resolved in the
 * value pool by ParserUtils.parserFrom and stored under the Raw's target. wrap either keeps
 * targets as literal keys or nests them on their dots, while wrapToStringMaps keeps flat keys with
 * text values. Rules run in list order on one result map.
 */
package com.pelrirex.bpm.commons.parser.service;

import com.pelrirex.bpm.commons.parser.exception.WrapException;
import com.pelrirex.bpm.commons.parser.exception.error.WrapErrorCode;
import com.pelrirex.bpm.commons.parser.model.DateFormatter;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.parser.utils.ObjectUtils;
import com.pelrirex.bpm.commons.parser.utils.ParserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class WrapService implements IWrapService {

    @Override
    public Map<String, Object> wrap(List<Raw> rawList, Map<String, Object> vPool, DateFormatter dateFormatter, boolean isResultFlatten) {
        Map<String, Object> result = new HashMap<>();
        if (null != rawList) {
            try {
                rawList.forEach(raw -> {
                    // 扁平化封装结果，
                    if (isResultFlatten) {
                        ObjectUtils.flattenResult(raw.getTarget(), ParserUtils.parserFrom(raw, vPool, dateFormatter), result);
                    }
                    // 折叠封装结果
                    else {
                        ObjectUtils.foldResult(raw.getTarget(), ParserUtils.parserFrom(raw, vPool, dateFormatter), result);
                    }
                });
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is rewrapped as NOT_NULL_ERROR; a WrapException
                // from validation passes through, and either way the partly built result is lost.
                throw new WrapException(WrapErrorCode.NOT_NULL_ERROR.status, e.getMessage());
            }
        }
        return result;
    }

    @Override
    public Map<String, String> wrapToStringMaps(List<Raw> rawList, Map<String, Object> vPool, DateFormatter dateFormatter) {
        Map<String, String> result = new HashMap<>();
        if (null != rawList) {
            try {
                for (Raw raw : rawList) {
                    // put overwrites, so with duplicate targets the last rule wins; a null value
                    // is stored as an empty string.
                    result.put(raw.getTarget(), ObjectUtils.objectToString(ParserUtils.parserFrom(raw, vPool, dateFormatter)));
                }
            } catch (IllegalArgumentException e) {
                throw new WrapException(WrapErrorCode.NOT_NULL_ERROR.status, e.getMessage());
            }
        }
        return result;
    }
}
