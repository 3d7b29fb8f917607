/*
 * Serializable for strings that encodes to and decodes from UTF-8 bytes, so a round trip of valid
 * text returns an equal string.
 */
package com.pelrirex.bpm.commons.rabbitmq.serializable.impl;

import com.pelrirex.bpm.commons.rabbitmq.serializable.Serializable;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * @ClassName StringSerializable
 */
public class StringSerializable implements Serializable<String> {

    /**
     * Malformed bytes decode to replacement characters instead of throwing, and a null argument to
     * either method throws NullPointerException.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName("utf-8");

    @Override
    public byte[] serializable(String s) throws IOException {
        return s.getBytes(DEFAULT_CHARSET);
    }

    @Override
    public String unSerializable(byte[] bytes) throws IOException {
        return new String(bytes, DEFAULT_CHARSET);
    }


}
