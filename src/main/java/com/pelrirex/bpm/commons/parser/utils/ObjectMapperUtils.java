package com.pelrirex.bpm.commons.parser.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrirex.bpm.commons.utils.exception.CommonException;
import com.pelrirex.bpm.commons.utils.exception.constant.CommonStatusCode;

import lombok.extern.slf4j.Slf4j;

/**
 * JSON 序列化工具, 失败时抛出 CommonException (unchecked)
 */
@Slf4j
public class ObjectMapperUtils {

    /**
     * Shared by all callers; ObjectMapper is thread-safe once configured. Unknown properties are
     * skipped, so stored JSON with extra fields still reads.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * 对象转JSON字符串
     *
     * @param object    -   任意对象, null 转为 "null"
     * @return          -   JSON字符串
     */
    public static String object2Json(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            log.warn("序列化失败, 原因 : " + e.getMessage());
            throw new CommonException(CommonStatusCode.SERIALIZE_ERROR.status, e.getMessage());
        }
    }

    /**
     * JSON字符串转对象
     *
     * @param json      -   JSON字符串, null 同样视为反序列化失败
     * @param clazz     -   目标类型
     * @return          -   目标对象
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            log.warn("反序列化失败, 目标类型[" + clazz + "], 原因 : " + e.getMessage());
            throw new CommonException(CommonStatusCode.UN_SERIALIZE_ERROR.status, e.getMessage());
        }
    }
}
