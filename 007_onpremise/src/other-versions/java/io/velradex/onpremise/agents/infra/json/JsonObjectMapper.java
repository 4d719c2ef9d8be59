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
import java.util.List;
import java.util.Map;

/**
 * Converts Object to json and json to object, according to type
 */
public class JsonObjectMapper {

  private static final String TO_JSON_CONVERT_FAILURE           = "to convert to Json";
  private static final String FROM_JSON_CONVERT_FAILURE         = "to convert from Json";
  private static final String FROM_JSON_FILE_CONVERT_FAILURE    = "to convert from Json file";
  private static final String TO_JSON_NODE_CONVERT_FAILURE      = "to convert to JsonNode";

  private static Logger LOG = LogFactory.getLogger(JsonObjectMapper.class);
  /**
   * volatile makes the fully configured mapper visible to threads that read it without the lock in
   * getObjectMapper.
   */
  private static volatile ObjectMapper objectMapper = null;

  public static String toJson(Object object, boolean prettyPrint) {
    if (object == null) {
      // Null becomes the JSON literal "null", while toJsonNode throws for null.
      return "null";
    }
    try {
      if (prettyPrint) {
        // Changes the shared mapper, so indentation affects other threads serializing
        // concurrently.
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
   * Convert an object to {@link JsonNode}
   * 
   * @param object
   * @return JsonNode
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
   * Deserialize a json string to an object of type targetType.<br>
   * Json object MUST confirm to targetType convention
   * 
   * @param json
   *          A json to convert to an object that confirm to type targetType
   * @param targetType
   *          An object representing a convention of json
   * @return An object that confirm to convention described by targetType
   */
  public static <T> T toObject(String json, Class<T> targetType) {
    if (StringUtils.isNullOrEmpty(json)) {
      throw runtimeException("to convert from Json: json is empty");
    }
    try {
      return getObjectMapper().readValue(json, targetType);
    } catch (Exception e) {
      throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
    }
  }

  public static <T1, T2> Map<T1, T2> toMapObject(String json) {
    if (StringUtils.isNullOrEmpty(json)) {
      throw runtimeException("to convert from Json: json is empty");
    }
    try {
      return getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>() {
      });
    } catch (Exception e) {
      throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
    }
  }

  /**
   * Deserialize a json file to an object of type targetType.<br>
   * Json object MUST confirm to targetType convention
   * 
   * @param jsonFile
   *          A json file to convert to an object that confirm to type targetType
   * @param targetType
   *          An object representing a convention of json
   * @return An object that confirm to convention described by targetType
   */
  public static <T> T toObject(File jsonFile, Class<T> targetType) {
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

  /**
   * Creates a generic object of the given type from the source String.
   *
   * @param json
   *          the JSON to read from.
   * @param collectionType
   *          the type of container to be created.
   * @return deserialized source
   */
  public static <T> T toCollection(String json, TypeReference<?> collectionType) {
    if (StringUtils.isNullOrEmpty(json)) {
      throw runtimeException("to convert from Json: json is empty");
    }
    try {
      return getObjectMapper().reader().forType(collectionType).readValue(json);
    } catch (Exception e) {
      // Only this path logs the offending JSON text along with the failure.
      throw runtimeException(e, FROM_JSON_CONVERT_FAILURE, json);
    }
  }

  public static <T> List<T> toList(String json, final TypeReference<List<T>> typeReference) {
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
      LOG.error("Failed {} json:'{}'" , failure, json);
    }
    return new RuntimeException(String.format("Failed %s. Error: %s", failure, e.toString()), e);
  }

  // lazily creates the shared mapper on first use
  public static ObjectMapper getObjectMapper() {
    // Double-checked locking: the unlocked read is the fast path, and initObjectMapper checks
    // again under the class lock so only one mapper is built.
    if (objectMapper == null) {
      initObjectMapper(); 
    }
    return objectMapper;
  }

  private static synchronized ObjectMapper initObjectMapper() {
    if (objectMapper == null) {
      ObjectMapper mapper = new ObjectMapper();

      // Unknown properties are ignored and unknown enum values become null, so input with extra or
      // newer fields still deserializes.
      mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
      mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
      
      // Registered before the mapper is used, so every String value read is trimmed.
      addTrimStringDeserializer(mapper);
      objectMapper = mapper;
    }
    return objectMapper;
  }

  public static class TrimStringDeserializer extends JsonDeserializer<String> {
    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {

      // Whitespace is trimmed from each string token; with no current token the value is null.
      return p.hasCurrentToken() ? p.getText().trim() : null;
    }
  }

  private static void addTrimStringDeserializer(ObjectMapper mapper) {
    SimpleModule m = new SimpleModule();
    m.addDeserializer(String.class, new TrimStringDeserializer());
    mapper.registerModule(m);
  }


}
