/*
 * Converts values of type T to bytes and back, and either direction may throw IOException.
 */
package com.pelrirex.bpm.commons.rabbitmq.serializable;

import java.io.IOException;

/**
 * @ClassName Serializable
 */
public interface Serializable<T> {

    byte[] serializable(T t) throws IOException;

    T unSerializable(byte[] bytes) throws IOException;
}
