package io.velradex.onpremise.agents.infra.http.commons;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationFeature;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Utility class for Json/Object conversions
 * Designed to catch all exceptions and throw detailed RuntimeException
 *
 */
public class JsonObjectMapper {

    private static final String TO_JSON_CONVERT_FAILURE = "to convert to Json";
    private static final String FROM_JSON_CONVERT_FAILURE = "to convert from Json";
    private static final String FROM_JSON_FILE_CONVERT_FAILURE = "to convert from Json file";
    private static final String TO_JSON_NODE_CONVERT_FAILURE = "to convert to JsonNode";

    /**
     * Every static method shares one lazily built mapper, so its configuration applies to all
     * conversions.
     */
    private static Logger LOG = LogFactory.getLogger(JsonObjectMapper.class);

    private static ObjectMapper objectMapper = null;

    /**
     * Convert the given object to a Json string
     *
     * @param object      A Json serializable object
     * @param prettyPrint If TRUE will return a 'pretty' json string, i.e., indented,
     *                    to make it easier to read
     * @return the Json string
     */
    public static String toJson(Object object, boolean prettyPrint) {
        // Null is rejected here rather than passed on to Jackson.
        if (object == null) {
            throw runtimeException("to convert to Json: object is 'null'");
        }
        try {
            if (prettyPrint) {
                getObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
            } else {
                getObjectMapper().disable(SerializationFeature.INDENT_OUTPUT);
            }
            return getObjectMapper().writeValueAsString(object);
        } catch (Exception e) {
            throw runtimeException(e, TO_JSON_CONVERT_FAILURE);
        }
    }

    /**
     * Convert the given object to a Json string
     *
     * @param target A Json serializable object
     * @return the Json string
     */
    public static String toJson(Object target) {
        return toJson(target, false);
    }

    /**
     * Convert the given object to a Json tree
     *
     * @param object A Json serializable object
     * @return the Json tree
     */
    public static JsonNode toJsonNode(Object object) {
        if (object == null) {
            throw runtimeException("to convert to Json: object is 'null'");
        }
        try {
            return getObjectMapper().valueToTree(object);
        } catch (Exception e) {
            throw runtimeException(e, TO_JSON_NODE_CONVERT_FAILURE);
        }
    }

    /**
     * Convert json string to an object of given type
     *
     * @param json       A Json string to convert
     * @param targetType The class of the target object
     * @return The object created from the json string
     */
    public static <T> T toObject(String json, Class<T> targetType) {
        // Null and empty strings are rejected before parsing, so callers always get a
        // RuntimeException with the same message prefix.
        if (StringUtils.isNullOrEmpty(json)) {
            throw runtimeException("to convert from Json: json is empty");
        }
        try {
            return getObjectMapper().readValue(json, targetType);
        } catch (Exception e) {
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
        }
    }

    /**
     * Convert json string to a map of given types of object for the keys and values of the map
     *
     * @param json Json string to convert
     * @return The map extracted from the json string
     */
    public static <T1, T2> Map<T1, T2> toMapObject(String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            throw runtimeException("to convert from Json: json is empty");
        }
        try {
            // T1 and T2 are erased at runtime, so keys and values come back as Jackson's default
            // types rather than the caller's types.
            return getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>() {
            });
        } catch (Exception e) {
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
        }
    }

    /**
     * Convert json file to an object of given type
     *
     * @param jsonFile   A json file with the json of the object to convert
     * @param targetType The target type of the object to convert to
     * @return The object converted from the json file
     */
    public static <T> T toObject(File jsonFile, Class<T> targetType) {
        // A null file makes this check throw a NullPointerException before any wrapping takes
        // place.
        if (!jsonFile.exists()) {
            throw runtimeException("to convert from Json file: file not exists");
        }
        try {
            LOG.debug("Conevrting from file '{}' to '{}'", jsonFile.getName(), targetType);
            return getObjectMapper().readValue(jsonFile, targetType);
        } catch (Exception e) {
            throw runtimeException(e, FROM_JSON_FILE_CONVERT_FAILURE);
        }
    }

    /**
     * The result is cast unchecked to T, so a mismatched target type fails at the caller's
     * assignment, not inside this try block.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toCollection(String json, TypeReference<?> collectionType) {
        if (StringUtils.isNullOrEmpty(json)) {
            throw runtimeException("to convert from Json: json is empty");
        }
        try {
            T objectList = (T) getObjectMapper().reader().forType(collectionType).readValue(json);
            return objectList;
        } catch (Exception e) {
            // Only this path passes the input on, so only collection conversions log the failing
            // JSON.
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE, json);
        }
    }

    /**
     * Convert json string to a list of given object type
     *
     * @param json Json string to convert
     * @return The list extracted from the json string
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(String json, TypeReference<List<T>> typeReference) {
        return toCollection(json, typeReference);
    }


    /*
     * Helper methods
     * --------------
     */

    private static RuntimeException runtimeException(String failure) {
        return new RuntimeException(String.format("Failed %s", failure));
    }

    /**
     * Without a JSON value, nothing is logged and the exception is only wrapped.
     */
    private static RuntimeException runtimeException(Exception e, String failure) {
        return runtimeException(e, failure, null);
    }

    private static RuntimeException runtimeException(Exception e, String failure, String json) {
        if (json != null) {
            LOG.error("Failed {} json:'{}'", failure, json);
        }

        // The cause's toString goes into the message, and the cause is also chained, so both the
        // summary and the full stack stay available.
        return new RuntimeException(String.format("Failed %s. Error: %s", failure, e.toString()), e);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two mappers.
     */
    public static synchronized ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
            // Objects with no serializable properties become empty JSON objects instead of
            // failing.
            objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // Unknown JSON fields are skipped, so extra fields in the input do not break
            // deserialization.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // A backslash before any character is accepted, not only the escapes defined by JSON.
            objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
        }

        return objectMapper;
    }



}
