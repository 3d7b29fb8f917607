/*
 * Calls WrapService directly, with no Spring context. wrap builds a result map by reading each Raw
 * rule's source path from a value pool and placing the value under its target path. The target is
 * either nested into maps or flattened into dotted keys. Attributes convert dates with a
 * DateFormatter, fill default values and check for empty values. Failures surface as WrapException
 * codes. wrapToStringMaps gives the same mapping with every value turned into a string.
 */
package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.parser.exception.WrapException;
import com.pelrirex.bpm.commons.parser.model.DateFormatter;
import com.pelrirex.bpm.commons.parser.model.Raw;
import com.pelrirex.bpm.commons.parser.model.ValueType;
import com.pelrirex.bpm.commons.parser.service.WrapService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

/**
 * WrapService.wrap (fold / flatten) and wrapToStringMaps, called as a plain class.
 */
class WrapServiceTest {

    /**
     * Converts "20240131" in the first pattern into "2024-01-31" in the second.
     */
    private static final DateFormatter DATES = new DateFormatter("yyyyMMdd", "yyyy-MM-dd");

    private final WrapService wrapService = new WrapService();

    /**
     * This is the value pool. It is refilled for each test by the instance initializer below.
     */
    private final Map<String, Object> pool = new HashMap<>();

    {
        // order is held as JSON text, and source paths such as order.items.0.name read into it.
        pool.put("order", "{\"id\":7,\"items\":[{\"name\":\"pen\"},{\"name\":\"ink\"}],\"tags\":[\"a\",\"b\"],\"day\":\"20240131\"}");
        pool.put("user", "alice");
        // missing is present in the pool with a null value.
        pool.put("missing", null);
    }

    @Test
    void wrapFoldsOrFlattensValuesReadThroughJsonPaths() {
        // Trace of the nested result. body.item.name gets "pen" and body.id gets 7. The third rule
        // finds body.item.name already set, so "pen" stays. head becomes "alice". head.id would
        // pass through that leaf, so it is dropped.
        Map<String, Object> folded = wrapService.wrap(Arrays.asList(
                raw("order.items.0.name", "body.item.name"),
                raw("order.id", "body.id"),
                raw("user", "body.item.name"),
                raw("user", "head"),
                raw("order.id", "head.id")), pool, null, false);

        Map<String, Object> item = new HashMap<>();
        item.put("name", "pen");
        Map<String, Object> body = new HashMap<>();
        body.put("item", item);
        body.put("id", 7);
        // The first rule to reach a leaf keeps it; a path through a leaf is dropped.
        assertThat(folded).containsOnly(entry("body", body), entry("head", "alice"));

        // Both index styles, .0 and [1], read list items. body.item.name is set to "ink" and then
        // to "alice". A list value stays a List.
        Map<String, Object> flat = wrapService.wrap(Arrays.asList(
                raw("order.items[1].name", "body.item.name"),
                raw("user", "body.item.name"),
                raw("order.tags", "body.tags")), pool, null, true);
        // Flattened keys are the dotted targets, and the last rule wins.
        assertThat(flat).containsOnly(entry("body.item.name", "alice"), entry("body.tags", Arrays.asList("a", "b")));
        // A null rule list gives an empty map, not null.
        assertThat(wrapService.wrap(null, pool, null, false)).isEmpty();
    }

    @Test
    void attributesReformatDatesFillDefaultsAndCheckForEmptyValues() {
        Raw date = raw("order.day", "day", ValueType.DATE, false, null);
        Raw defaulted = raw("missing", "who", ValueType.STRING, false, "nobody");
        Raw optional = raw("order.nothing", "opt", ValueType.STRING, true, null);
        // Trace: "20240131" becomes "2024-01-31", the null missing value takes the default
        // "nobody", and the absent order.nothing with required true leaves opt present but null.
        Map<String, Object> result = wrapService.wrap(Arrays.asList(date, defaulted, optional), pool, DATES, true);
        assertThat(result).containsOnly(entry("day", "2024-01-31"), entry("who", "nobody"), entry("opt", null));

        // An unparseable date: an error when required is false, the default when it is true.
        Map<String, Object> badDatePool = Collections.singletonMap("day", "31/01/2024");
        // Code 10002 when the date cannot be parsed.
        assertWrapError(() -> wrapService.wrap(Collections.singletonList(raw("day", "day", ValueType.DATE, false, "x")), badDatePool, DATES, true), 10002);
        assertThat(wrapService.wrap(Collections.singletonList(raw("day", "day", ValueType.DATE, true, "none")), badDatePool, DATES, true))
                .containsOnly(entry("day", "none"));

        // The empty check fails on a null value with no default, as the code reads the required flag.
        assertWrapError(() -> wrapService.wrap(Collections.singletonList(raw("order.nothing", "x", ValueType.STRING, false, null)), pool, null, false), 10002);
    }

    @Test
    void blankSourceOrTargetIsNotNullError() {
        // A blank source fails with 10001 even after an earlier valid rule.
        assertWrapError(() -> wrapService.wrap(Arrays.asList(raw("user", "ok"), raw(" ", "x")), pool, null, false), 10001);
        assertWrapError(() -> wrapService.wrap(Collections.singletonList(raw("user", null)), pool, null, true), 10001);
        // wrapToStringMaps checks rules the same way.
        assertWrapError(() -> wrapService.wrapToStringMaps(Collections.singletonList(raw("", "x")), pool, null), 10001);
    }

    @Test
    void wrapToStringMapsGivesStringsAndListsAsJson() {
        // Trace: the number 7 becomes "7", the tags list becomes a JSON array, and each item of
        // items is itself JSON text, so it is quoted a second time. The date is reformatted, and
        // the null missing value becomes "". The target "a.id" stays a flat key.
        Map<String, String> result = wrapService.wrapToStringMaps(Arrays.asList(
                raw("order.id", "a.id"),
                raw("order.tags", "tags"),
                raw("order.items", "items"),
                raw("order.day", "day", ValueType.DATE, false, null),
                raw("missing", "none")), pool, DATES);
        assertThat(result).containsOnly(
                entry("a.id", "7"),
                entry("tags", "[\"a\",\"b\"]"),
                entry("items", "[\"{\\\"name\\\":\\\"pen\\\"}\",\"{\\\"name\\\":\\\"ink\\\"}\"]"),
                entry("day", "2024-01-31"),
                entry("none", ""));
        // A null rule list gives an empty map here too.
        assertThat(wrapService.wrapToStringMaps(null, pool, null)).isEmpty();
    }

    private static Raw raw(String source, String target) {
        Raw raw = new Raw();
        raw.setSource(source);
        raw.setTarget(target);
        return raw;
    }

    /**
     * Builds a rule with an Attribute. The shorter overload leaves the attribute unset.
     */
    private static Raw raw(String source, String target, ValueType type, boolean required, Object defaultValue) {
        Raw raw = raw(source, target);
        Raw.Attribute attribute = new Raw.Attribute();
        attribute.setType(type);
        attribute.setRequired(required);
        attribute.setDefaultValue(defaultValue);
        raw.setAttribute(attribute);
        return raw;
    }

    /**
     * Checks both the exception type and its numeric code.
     */
    private static void assertWrapError(Runnable call, int code) {
        assertThatThrownBy(call::run).isInstanceOf(WrapException.class)
                .satisfies(e -> assertThat(((WrapException) e).getCode()).isEqualTo(code));
    }
}
