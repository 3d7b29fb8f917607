/*
 * Post-processes a resolved value according to the Raw's attribute. validatedObject applies date
 * conversion, then substitutes the default for null, then runs the emptiness check. validateType
 * and generateObjectValue are separate helpers: one checks a value's runtime class against a
 * ValueType, the other wraps a value with a lowercase type name.
 */
package com.pelrirex.bpm.commons.parser.utils;

import com.pelrirex.bpm.commons.parser.exception.WrapException;
import com.pelrirex.bpm.commons.parser.exception.error.WrapErrorCode;
import com.pelrirex.bpm.commons.parser.model.DateFormatter;
import com.pelrirex.bpm.commons.parser.model.ObjectValue;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.parser.model.ValueType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ValidateUtils {

    /**
     * 解析值校验
     *
     * @param object    -   object对象
     * @param raw       -   raw规则
     * @param dateFormatter -   日期转换格式
     * @return          -   解析后的结果
     */
    public static Object validatedObject (Object object, Raw raw, DateFormatter dateFormatter) {
        // 如果未设置校验规则, 则直接返回解析结果
        if (null == raw.getAttribute()) {
            // Without an attribute the value is returned as resolved, with no date conversion,
            // default or check. With one, the fixed order means a value that failed date parsing
            // and became null can still get the default, and a default is never date-converted.
            return object;
        }
        // 涉及日期的转换
        object = dateFormat(object, raw.getAttribute().getType(), dateFormatter, raw.getAttribute().isRequired());

        // 如果存在对象为空的情况, 则赋默认值
        object = replaceDefaultOrNot(object, raw.getAttribute().getDefaultValue());

        // 校验空值
        validateEmpty(object, raw);

        return object;
    }

    /**
     * Returns the value unchanged unless it is non-null, valueType is DATE and a formatter is
     * given; valueType must be non-null.
     */
    public static Object dateFormat (Object object, ValueType valueType, DateFormatter dateFormatter, boolean ignoreFormatException) {
        // 涉及日期的转换
        if (null != object && valueType.equals(ValueType.DATE) && null != dateFormatter) {
            try {
                // The value's toString is parsed with sourceFormat and reformatted with
                // targetFormat, for example pattern yyyyMMdd to yyyy-MM-dd; fresh formatters per
                // call share no state.
                return new SimpleDateFormat(dateFormatter.getTargetFormat()).format(new SimpleDateFormat(dateFormatter.getSourceFormat()).parse(object.toString()));
            } catch (ParseException e) {
                // 发生异常时, 如果忽略异常则返回null
                if (ignoreFormatException) {
                    // On a parse failure the flag decides between null and a VALIDATE_ERROR that
                    // carries the value and both patterns.
                    return null;
                }
                throw new WrapException(WrapErrorCode.VALIDATE_ERROR.getStatus(), "元素【" + object + "】日期类型转换失败, dateFormatter : " + dateFormatter.toString() + ", 原因 : " + e.getMessage());
            }
        }
        return object;
    }

    /**
     * 空值则赋默认值
     *
     * @param object        -   解析结果对象
     * @param defaultValue  -   默认值
     * @return              -   赋值后的对象
     */
    public static Object replaceDefaultOrNot(Object object, Object defaultValue) {
        // Only null is replaced; an empty string or empty list is kept.
        return (null == object) ? defaultValue : object;
    }

    /**
     * 空值校验
     *
     * @param object    -   解析后的结果
     * @param raw       -   raw规则
     */
    public static void validateEmpty (Object object, Raw raw) {
        // 如果非必须并且该元素为空, 则报错
        if (!raw.getAttribute().isRequired() && null == object) {
            // Runs after default substitution, so any non-null default keeps this from firing.
            String error = "数据校验错误, 目标元素不能为空, 原始属性 : " + raw.toString();
            log.warn(error);
            throw new WrapException(WrapErrorCode.VALIDATE_ERROR.status, error);
        }
    }

    public static boolean validateType(Object object, Raw raw) {
        // Class comparison is exact, so subclasses fail; a null value or null type gives false,
        // and raw.getAttribute() must be non-null.
        if (null != object && null != raw.getAttribute().getType()) {
            if (raw.getAttribute().getType().equals(ValueType.ARRAY)) {
                return object.getClass().equals(ArrayList.class);
            } else if (raw.getAttribute().getType().equals(ValueType.OBJECT)) {
                // OBJECT expects a String because unwrap renders JSON objects as text.
                return object.getClass().equals(String.class);
            } else if (raw.getAttribute().getType().equals(ValueType.STRING)) {
                return object.getClass().equals(String.class);
            } else if (raw.getAttribute().getType().equals(ValueType.BOOLEAN)) {
                return object.getClass().equals(Boolean.class);
            } else if (raw.getAttribute().getType().equals(ValueType.LONG)) {
                // Integer is accepted for LONG and Float for DOUBLE, alongside the boxed types
                // named.
                return object.getClass().equals(Long.class) || object.getClass().equals(Integer.class);
            } else if (raw.getAttribute().getType().equals(ValueType.DOUBLE)) {
                return object.getClass().equals(Double.class) || object.getClass().equals(Float.class);
            } else if (raw.getAttribute().getType().equals(ValueType.DATE)) {
                return object.getClass().equals(String.class) || object.getClass().equals(Long.class);
            }
        }
        return false;
    }

    public static ObjectValue generateObjectValue(ValueType valueType, Object value) {
        if (null == value)
            return null;

        // Built with a null first argument; setType then sets the lowercase enum name, such as
        // "long", only for STRING, LONG, BOOLEAN and DOUBLE, so other types keep that null.
        ObjectValue objectValue = new ObjectValue(null, value);
        if (valueType.equals(ValueType.STRING)) {
            objectValue.setType(ValueType.STRING.name().toLowerCase());
        } else if (valueType.equals(ValueType.LONG)) {
            objectValue.setType(ValueType.LONG.name().toLowerCase());
        } else if (valueType.equals(ValueType.BOOLEAN)) {
            objectValue.setType(ValueType.BOOLEAN.name().toLowerCase());
        } else if (valueType.equals(ValueType.DOUBLE)) {
            objectValue.setType(ValueType.DOUBLE.name().toLowerCase());
        }
        return objectValue;
    }
}
