/*
 * Converts between Java objects and JSON text, trees and files through one shared Jackson
 * ObjectMapper, which is built lazily. Each public method checks its input, calls the mapper and
 * wraps any exception in an unchecked RuntimeException whose message starts with Failed and the
 * matching constant. Only toCollection also logs the JSON that could not be read. getObjectMapper
 * creates the mapper on first use and sets it to tolerate empty beans, unknown properties, unknown
 * enum values and backslash escapes. toJson switches INDENT_OUTPUT on the shared mapper before
 * writing, so the pretty-print choice is shared state that later callers see.
 */
package io.velradex.onpremise.agents.infra.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class JsonObjectMapper {
	private static final String TO_JSON_CONVERT_FAILURE = "to convert to Json";
	private static final String FROM_JSON_CONVERT_FAILURE = "to convert from Json";
	private static final String FROM_JSON_FILE_CONVERT_FAILURE = "to convert from Json file";
	private static final String TO_JSON_NODE_CONVERT_FAILURE = "to convert to JsonNode";

	private static Logger LOG = LogFactory.getLogger(JsonObjectMapper.class);

	/**
	 * Null until the first getObjectMapper call, and read only through that synchronized method.
	 */
	private static ObjectMapper objectMapper = null;

	public static String toJson(Object object, boolean prettyPrint) {
		// A null object serializes to the literal text null instead of failing.
		if (object == null) {
			return "null";
		}
		
		try {
			// The feature is set on the shared mapper itself, so the setting stays in force until
			// the next toJson call changes it.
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

	public static String toJson(Object target) {
		return toJson(target, false);
	}

	public static JsonNode toJsonNode(Object object) {
		// Unlike toJson, this method throws on null input.
		if (object == null) {
			throw runtimeException(TO_JSON_CONVERT_FAILURE + ": object is 'null'");
		}

		try {
			return getObjectMapper().valueToTree(object);
		} catch (Exception e) {
			throw runtimeException(e, TO_JSON_NODE_CONVERT_FAILURE);
		}
	}

	public static <T> T toObject(String json, Class<T> targetType) {
		// Null or empty text is rejected before Jackson sees it, with the message Failed to
		// convert from Json: json is empty.
		if (StringUtils.isNullOrEmpty(json)) {
			throw runtimeException(FROM_JSON_CONVERT_FAILURE + ": json is empty");
		}

		try {
			return getObjectMapper().readValue(json, targetType);
		} catch (Exception e) {
			throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
		}
	}

	public static <T1, T2> Map<T1, T2> toMapObject(String json) {
		if (StringUtils.isNullOrEmpty(json)) {
			throw runtimeException(FROM_JSON_CONVERT_FAILURE + ": json is empty");
		}

		try {
			return getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>() {
			});
		} catch (Exception e) {
			throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
		}
	}

	public static <T> T toObject(File jsonFile, Class<T> targetType) {
		// A missing file fails with its own message before any read is tried.
		if (!jsonFile.exists()) {
			throw runtimeException(FROM_JSON_FILE_CONVERT_FAILURE+": file not exists");
		}

		try {
			LOG.debug("Conevrting from file '{}' to '{}'", jsonFile.getName(), targetType);
			return getObjectMapper().readValue(jsonFile, targetType);
		} catch (Exception e) {
			throw runtimeException(e, FROM_JSON_FILE_CONVERT_FAILURE);
		}
	}

	public static <T> T toCollection(String json, TypeReference<?> collectionType) {
		if (StringUtils.isNullOrEmpty(json)) {
			throw runtimeException(FROM_JSON_CONVERT_FAILURE+": json is empty");
		}

		try {
			// A reader bound to the given type reference parses the text, and the result is
			// returned as T without a check, so a wrong T only shows up when the caller uses the
			// value.
			return getObjectMapper().reader().forType(collectionType).readValue(json);
		} catch (Exception e) {
			// This is the only path that passes the JSON text along, so the text is logged at
			// error level before the exception is returned.
			throw runtimeException(e, FROM_JSON_CONVERT_FAILURE, json);
		}
	}

	public static <T> List<T> toList(String json, TypeReference<List<T>> typeReference) {
		return toCollection(json, typeReference);
	}

	private static RuntimeException runtimeException(String failure) {
		return new RuntimeException(String.format("Failed %s", failure));
	}

	private static RuntimeException runtimeException(Exception e, String failure) {
		return runtimeException(e, failure, null);
	}

	private static RuntimeException runtimeException(Exception e, String failure, String json) {
		if (json != null) {
			LOG.error("Failed {} json:'{}'", failure, json);
		}
		// The cause is kept, and its toString is also copied into the message, e.g. Failed to
		// convert from Json. Error: followed by the cause.
		return new RuntimeException(String.format("Failed %s. Error: %s", failure, e.toString()), e);
	}

	/**
	 * Synchronized so that concurrent first calls build only one mapper.
	 */
	public synchronized static ObjectMapper getObjectMapper() {
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
			objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			// Unknown JSON properties are skipped instead of failing the read, and unknown enum
			// names read as null.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
			objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
		}
		return objectMapper;
	}

}
