/*
 * Converts between Java objects and JSON text, trees, files and collections through one lazily
 * built, process-wide Jackson mapper. Every public method gets that mapper through
 * getObjectMapper, which builds it once under a lock. The built mapper masks selected string
 * properties, trims every deserialized string, and tolerates unknown properties and enum values.
 * Failures from Jackson are wrapped in RuntimeException with a "Failed ..." message, and empty or
 * null input strings are rejected before Jackson is called. The pretty-print flag is a setting on
 * the shared mapper, so each toJson call changes it for later calls too.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.module.SimpleModule;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JsonObjectMapper {

    /**
     * runtimeException inserts each failure text after "Failed ", giving messages such as "Failed
     * to convert to Json. Error: ...".
     */
    private static final String TO_JSON_CONVERT_FAILURE = "to convert to Json";
    private static final String FROM_JSON_CONVERT_FAILURE = "to convert from Json";
    private static final String FROM_JSON_FILE_CONVERT_FAILURE = "to convert from Json file";
    private static final String TO_JSON_NODE_CONVERT_FAILURE = "to convert to JsonNode";


    private static Logger LOG = LogFactory.getLogger(JsonObjectMapper.class);
    
    /**
     * Volatile so that a mapper assigned inside the synchronized initObjectMapper is visible to
     * threads that read it without the lock in getObjectMapper; it stays null until first use.
     */
    private static volatile ObjectMapper objectMapper = null;


    /**
     * A null object returns the JSON literal text null without touching the mapper. Any exception
     * from serialization, checked or not, is rewrapped as RuntimeException.
     */
    public static String toJson(Object object, boolean prettyPrint) {
        if (object == null) {
            return "null";
        }
        try {
            // INDENT_OUTPUT is toggled on the shared mapper itself, so the choice stays in effect
            // for every other caller until the next toJson call sets it again.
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

    /**
     * Unlike toJson, a null object is rejected with an exception rather than mapped to a JSON
     * null.
     */
    public static JsonNode toJsonNode(Object object) {
        if (object == null) {
            throw runtimeException("to convert to Json: object is 'null'");
        }
        try {
            return  getObjectMapper().valueToTree(object);
        } catch (Exception e) {
            throw runtimeException(e, TO_JSON_NODE_CONVERT_FAILURE);
        }
    }

    public static <T> T toObject(String json, Class<T> targetType) {
        // A null or empty string, as judged by StringUtils.isNullOrEmpty, fails fast with "Failed
        // to convert from Json: json is empty".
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
     * T1 and T2 are type variables, so the TypeReference carries no concrete key or value types.
     * The entries come back as whatever types the mapper picks by default, and the map is returned
     * through an unchecked cast.
     */
    public static <T1, T2> Map<T1, T2> toMapObject(String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            throw runtimeException("to convert from Json: json is empty");
        }
        try {
            return getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>() {});
        } catch (Exception e) {
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
        }
    }


    public static <T> T toObject(File jsonFile, Class<T> targetType) {
        // jsonFile must be non-null, since exists() is called on it; a missing file fails before
        // any read is attempted.
        if (!jsonFile.exists()) {
            throw runtimeException("to convert from Json file: file not exists");
        }
        try {
            LOG.debug("Converting from file '{}' to '{}'", jsonFile.getName(), targetType);

            return getObjectMapper().readValue(jsonFile, targetType);
        } catch (Exception e) {
            throw runtimeException(e, FROM_JSON_FILE_CONVERT_FAILURE);
        }
    }

    public static <T> T toCollection(String json, TypeReference<?> collectionType) {
        if (StringUtils.isNullOrEmpty(json)) {
            throw runtimeException("to convert from Json: json is empty");
        }
        try {
            // Reads through an ObjectReader bound to the caller's TypeReference, so that reference
            // decides the result type; for example, new TypeReference<List<Foo>>(){} yields a List
            // of Foo.
            return getObjectMapper().reader().forType(collectionType).readValue(json);
        } catch (Exception e) {
            // Only this path passes the input text along, so a failure here also logs the full
            // JSON at error level.
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE, json);
        }
    }

    public static <T> List<T> toList(String json, TypeReference<List<T>> typeReference) {
        // Raw cast: the element type rests entirely on the TypeReference handed to toCollection.
        return (List) toCollection(json, typeReference);
    }


    /**
     * Example: runtimeException("x") gives the message "Failed x" with no cause.
     */
    private static RuntimeException runtimeException(String failure) {
        return new RuntimeException(String.format("Failed %s", failure));
    }

    private static RuntimeException runtimeException(Exception e, String failure) {
        return runtimeException(e, failure, null);
    }

    /**
     * Example: the failure text "to convert from Json" and an IOException e give "Failed to
     * convert from Json. Error: " plus e.toString(), with e kept as the cause. The json is logged
     * only when it is non-null.
     */
    private static RuntimeException runtimeException(Exception e, String failure, String json) {
        if (json != null) {
            LOG.error("Failed {} json:'{}'", failure, json);
        }
        return new RuntimeException(String.format("Failed %s. Error: %s", failure, e.toString()), e);
    }
    
    private static ObjectMapper getObjectMapper() {
        // Unlocked fast path; only callers that arrive while the field is still null enter the
        // synchronized initializer.
        if (objectMapper == null) {
            initObjectMapper();
        }
        
        return objectMapper;
    }
    
    private static synchronized ObjectMapper initObjectMapper() {
        // Checked again under the lock so that threads which raced past the first check still
        // build the mapper only once.
        if (objectMapper == null) {
            // The mapper is fully configured before it is assigned to the field, so a thread
            // passing the unlocked check in getObjectMapper only ever sees a complete mapper.
            ObjectMapper mapper = new ObjectMapper();
            // Registers a serializer modifier that routes properties named authKey, token or
            // machineName through TokenFieldSerializer when beans are written.
            registerDataMasking(mapper);
            // Beans with no serializable properties are written as {} instead of raising an error.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // Incoming properties with no matching field are ignored rather than failing the read.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
            // An enum string that matches no constant deserializes to null instead of throwing.
            mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
            // Registered last; it applies to every String value the mapper reads.
            addTrimStringDeserializer(mapper);
            objectMapper = mapper;
        }
        
        return objectMapper;
    }
    
    private static void registerDataMasking(ObjectMapper objectMapper) {
        SimpleModule module = new SimpleModule();
        TokenFieldSerializer tokenFieldSerializer = new TokenFieldSerializer();
        module.setSerializerModifier(new StringFieldByNameModifier(Arrays.asList("authKey", "token", "machineName"), tokenFieldSerializer));
        objectMapper.registerModule(module);
    }
    
    private static void addTrimStringDeserializer() {
        addTrimStringDeserializer(objectMapper);
    }
    
    private static void addTrimStringDeserializer(ObjectMapper mapper) {
        SimpleModule module = new SimpleModule();
        module.addDeserializer(String.class, new TrimStringDeserializer());
        mapper.registerModule(module);
    }
    
    /**
     * Trims leading and trailing whitespace from each string read; for example, "  abc " becomes
     * "abc". When the parser has no current token, it returns null.
     */
    public static class TrimStringDeserializer extends JsonDeserializer<String> {
        @Override
        public String deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException, JsonProcessingException {
            return jsonParser.hasCurrentToken() ? jsonParser.getText().trim() : null;
        }
    }
}
