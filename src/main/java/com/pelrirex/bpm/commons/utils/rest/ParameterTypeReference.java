package com.pelrirex.bpm.commons.utils.rest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型引用
 * Captures T from an anonymous subclass, e.g.
 * {@code new ParameterTypeReference<DataResult<String>>() {}}, so Restty can decode a reply into
 * the full generic type.
 */
public abstract class ParameterTypeReference<T> {

    private final Type type;

    protected ParameterTypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        // A raw subclass carries no type argument to read.
        if (!(superClass instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ParameterTypeReference constructed without actual type information");
        }
        this.type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    /**
     * The captured T.
     */
    public Type getType() {
        return type;
    }
}
