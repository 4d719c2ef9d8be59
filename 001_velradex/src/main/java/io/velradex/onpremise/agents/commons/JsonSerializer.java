package io.velradex.onpremise.agents.commons;

import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.util.Map;

/**
 * JSON of the older agent core (001). Failures are thrown unchecked, the cause (e.g. a
 * FileNotFoundException) kept.
 */
public class JsonSerializer {

    /**
     * One mapper serves every call. With FAIL_ON_EMPTY_BEANS off, an object with no readable
     * properties is written as "{}" instead of failing.
     */
    private static final ObjectMapper mapper = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private JsonSerializer() {
    }

    public static String serialize(Object object) {
        return serialize(object, false);
    }

    public static String serialize(Object object, boolean pretty) {
        try {
            return pretty ? mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object) : mapper.writeValueAsString(object);
        } catch (Exception e) {
            // The null guard keeps the message from raising a NullPointerException of its own. The
            // cause is kept as the exception's cause.
            throw new RuntimeException("Failed to serialize " + (object == null ? null : object.getClass().getName()), e);
        }
    }

    public static <T> T deserialize(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            throw new RuntimeException("Failed to deserialize " + type.getName(), e);
        }
    }

    public static <T> T deserialize(File file, Class<T> type) {
        try {
            return mapper.readValue(file, type);
        } catch (Exception e) {
            // The path is in the message, so a missing or unreadable file can be told apart from
            // malformed JSON.
            throw new RuntimeException("Failed to deserialize " + type.getName() + " from '" + file + "'", e);
        }
    }

    public static Map<String, Object> deserializeMap(String json) {
        try {
            // The TypeReference keeps the generic type. Values come back in Jackson's untyped
            // forms: strings, numbers, booleans, lists and nested maps.
            return mapper.readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            throw new RuntimeException("Failed to deserialize a map", e);
        }
    }
}
