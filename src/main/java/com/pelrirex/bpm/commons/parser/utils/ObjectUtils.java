/*
 * Helpers that place resolved values into the result map and render values as text. flattenResult
 * stores a value under the whole target path, while foldResult walks the dot-separated path and
 * creates nested maps.
 */
package com.pelrirex.bpm.commons.parser.utils;

import com.pelrirex.bpm.commons.parser.model.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 对象相关方法
 */
@Slf4j
public class ObjectUtils {

    /**
     * 任意类型转换字符串
     *
     * @param object    -   任意参数
     * @return          -   转换结果字符串
     */
    public static String objectToString(Object object) {
        String value = "";
        if (null != object) {
            if (object instanceof String) {
                value = (String) object;
            } else if (object instanceof ArrayList) {
                // An ArrayList is serialized through ObjectMapperUtils.object2Json; any other
                // non-String value uses its toString, and null gives an empty string.
                value = ObjectMapperUtils.object2Json(object);
            } else {
                value = object.toString();
            }
        }
        return value;
    }

    /**
     * 扁平化组装结果
     *
     * @param targetPath    -   目标路径
     * @param object        -   目标对象
     * @param result        -   结果
     */
    public static void flattenResult(String targetPath, Object object, Map<String, Object> result) {
        // Overwrites any earlier value, so the last rule with a given target wins.
        result.put(targetPath, object);
    }

    /**
     * 折叠方式组装结果
     *
     * @param targetPath    -   目标路径
     * @param value         -   目标对象
     * @param result        -   结果
     */
    public static void foldResult(String targetPath, Object value, Map<String, Object> result) {
        //复制对象
        Map<String, Object> cur = result;

        //结果路径分割数组
        String[] targetPaths = targetPath.split(Constant.SPLIT);
        for (int i = 0; i < targetPaths.length; i++) {
            if (i != (targetPaths.length - 1)) {
                //判断是否包含当前节点, 如果不包含, 则新增一个Map对象, 否则获取当前类型
                cur.putIfAbsent(targetPaths[i], new HashMap<String, Object>());
                Object temp = cur.get(targetPaths[i]);
                //如果是Map类型, 则赋值, 继续下一次循环
                if (temp instanceof Map) {
                    cur = (Map<String, Object>) temp;
                }
                //类型不匹配, 日志警告
                else {
                    // An earlier rule stored a non-map at this prefix, for example target "a"
                    // before "a.b"; after this warning the value is dropped.
                    log.warn("[" + targetPath + "]节点未设置值, 无法将[" + targetPaths[i] + "]类型设置为[" + HashMap.class + "], 该节点当前类型为[" + temp.getClass() + "].");
                    break;
                }
            }
            // 新增数据
            else {
                // putIfAbsent keeps the first value, so duplicate targets keep the earliest rule's
                // value, unlike flattenResult.
                cur.putIfAbsent(targetPaths[i], value);
            }
        }
    }
}
