package io.velradex.onpremise.agents.commons;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SlMapUtils {

    private SlMapUtils() {
    }

    /**
     * Nested maps become dotted keys, e.g. {"a": {"b": 1}, "c": 2} gives {"a.b": 1, "c": 2}; other
     * values are kept as they are. A null map gives an empty one.
     */
    public static Map<String, Object> toFlatMap(Map<String, Object> map) {
        Map<String, Object> flatMap = new LinkedHashMap<>();
        if (map != null) {
            putFlat("", map, flatMap);
        }
        return flatMap;
    }

    private static void putFlat(String prefix, Map<?, ?> map, Map<String, Object> flatMap) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys of any type become text; when two paths give one dotted key, e.g. {"a.b": 1}
            // and {"a": {"b": 2}}, the later value wins.
            String key = prefix + entry.getKey();
            if (entry.getValue() instanceof Map) {
                // An empty nested map adds no key.
                putFlat(key + ".", (Map<?, ?>) entry.getValue(), flatMap);
            } else {
                flatMap.put(key, entry.getValue());
            }
        }
    }
}
