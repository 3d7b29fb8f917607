/*
 * Fills a brace-delimited placeholder in a URL: replace("/u/{id}", "id", "7") gives "/u/7",
 * replacing every occurrence.
 */
package com.pelrirex.bpm.commons.agent.utils;

public class UrlUtils {
    public static final String LEFT = "{";

    public static final String RIGHT = "}";

    public static String replace(String url, String key, String value) {
        return url.replace(LEFT + key + RIGHT, value);
    }
}
