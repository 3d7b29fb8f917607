/*
 * Resolves a rule's dotted source path in two stages. parserFrom finds the first dot-prefix of the
 * path that is a key in the value pool and treats the rest as a path inside that value. unwrap
 * reads the value as JSON through Camunda Spin and queries that remainder. parserObject then hands
 * the result to ValidateUtils for date conversion, defaults and checks.
 */
package com.pelrirex.bpm.commons.parser.utils;

import com.pelrirex.bpm.commons.parser.model.Constant;
import com.pelrirex.bpm.commons.parser.model.DateFormatter;
import com.pelrirex.bpm.commons.parser.model.Raw;

import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.camunda.spin.Spin;
import org.camunda.spin.json.SpinJsonNode;
import org.camunda.spin.json.SpinJsonPathQuery;
import org.jetbrains.annotations.NotNull;

@Slf4j
public class ParserUtils {

    /**
     * 源元素解析
     *
     * @param raw       -   封装原子
     * @param vPool     -   值池
     * @param dateFormatter - 日期转换格式
     * @return          -   解析结果
     */
    public static Object parserFrom (@Valid @NotNull Raw raw, Map<String, Object> vPool, DateFormatter dateFormatter) {
        // 入参检测
        raw.assertNotBlank();
        // 解析出左, 右侧未处理参数
        String[] sourcePaths = raw.getSource().split(Constant.SPLIT);

        StringBuilder right = new StringBuilder();
        StringBuilder left = new StringBuilder();
        // left grows one segment at a time until it names a pool key; after that every further
        // segment goes to right. Example: source "order.items.0.name" with pool key "order.items"
        // ends with that key's value and right "0.name".
        left.append(sourcePaths[0]);
        Object o = null;
        boolean isFindNode = false;

        for (int i = 0; i < sourcePaths.length; i++) {
            if ( !isFindNode) {
                // The shortest matching prefix wins: with keys "a" and "a.b", source "a.b.c"
                // resolves key "a" with remainder "b.c". vPool must be non-null, since this call
                // is outside the try.
                if (vPool.containsKey(left.toString())) {
                    isFindNode = true;
                }
                try {
                    o = vPool.get(left.toString());
                } catch (Exception e) {
                    // An exception from the pool lookup counts as no value.
                    o = null;
                }
            }

            // 组装右侧参数
            if (i < sourcePaths.length - 1) {
                if (isFindNode) {
                    if (right.length() > 0)
                        right.append(Constant.DOT);
                    right.append(sourcePaths[i + 1]);
                } else {
                    left.append(Constant.DOT).append(sourcePaths[i + 1]);
                }
            }
        }
        // If no prefix matched, o holds the lookup of the full path, which is null for a missing
        // key, and right is empty, so unwrap returns it as is.
        return parserObject(raw, o, right.toString(), dateFormatter);
    }


    /**
     * 解析关键值
     *
     * @param raw           -   解析原始对象
     * @param object        -   值池中的对象
     * @param path          -   路径
     * @param dateFormatter -   日期转换格式
     * @return              -   解析结果对象
     */
    public static Object parserObject(@Valid @NotNull Raw raw, Object object, String path, DateFormatter dateFormatter) {

        // 解析结果对象
        Object obj = unwrap(object, path);
        // 解析值校验
        return ValidateUtils.validatedObject(obj, raw, dateFormatter);
    }

    /**
     * 元素解包
     *
     * @param object    -   父级元素
     * @param path      -   子级元素
     * @return          -   解析结果
     */
    public static Object unwrap(Object object, String path) {
        // 如果存在空值则直接返回
        if (null == object || StringUtils.isBlank(path))
            return object;
        try {
            // The value is parsed as JSON and the remaining path is queried as a JSONPath rooted
            // at "$.", with each numeric segment as an index: "items.0.name" is "$.items[0].name".
            SpinJsonNode spinJsonNode = Spin.JSON(object);
            if (null != spinJsonNode) {
                SpinJsonPathQuery query = spinJsonNode.jsonPath((Constant.DOLLAR + path).replaceAll("\\.(\\d+)(?=\\.|$)", "[$1]"));
                if (null != query) {
                    SpinJsonNode innerNode = query.element();
                    // Array elements become a list: scalars keep their plain value, while nested
                    // objects and arrays become JSON text.
                    if (innerNode.isArray()) {
                        return innerNode.elements().stream().map(element -> {
                            return (!element.isObject() && !element.isArray()) ? element.value() : element.toString(); }).collect(Collectors.toList());
                    } else if (innerNode.isObject()) {
                        return innerNode.toString();
                    }
                    return innerNode.value();
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or querying yields null instead of stopping the wrap, so
            // default handling and validation still apply.
            log.warn("解析对象路径失败, 路径[" + path + "], 原因 : " + e.getMessage());
            // 局部解析发生异常不终止解析流程, 继续返回null
            return null;
        }
        // Reached only when Spin returns a null node or a null query.
        log.warn("路径[" + path + "]的值为空.");
        return null;
    }
}
