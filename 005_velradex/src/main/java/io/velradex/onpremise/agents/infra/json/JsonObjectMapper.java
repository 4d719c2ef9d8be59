package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectReader;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializationFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.module.SimpleModule;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class JsonObjectMapper {

  private final static String TO_JSON_CONVERT_FAILURE = "to convert to Json";
  private final static String FROM_JSON_CONVERT_FAILURE = "to convert from Json";
  private final static String FROM_JSON_FILE_CONVERT_FAILURE = "to convert from Json file";
  private final static String TO_JSON_NODE_CONVERT_FAILURE = "to convert to JsonNode";

  private static Logger LOG = LogFactory.getLogger(JsonObjectMapper.class);
  private static volatile ObjectMapper objectMapper = null;


  /**
   *
   * @param object - any POJO to convert into json string
   * @param prettyPrint - indicates if output of json should be pretty or not
   * @return - json String holding the provided POJO
   */
  public static String toJson(Object object, boolean prettyPrint){
    // A null object gives the JSON literal "null" rather than an exception; toJsonNode throws
    // instead.
    if(object == null) return "null";
    try {
      if(prettyPrint){
        // INDENT_OUTPUT is changed on the one shared mapper, so it stays in effect for every later
        // serialization until the next toJson call sets it again.
        getObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
      }else{
        getObjectMapper().disable(SerializationFeature.INDENT_OUTPUT);
      }

      String retVal = getObjectMapper().writeValueAsString(object);
      return retVal;
    } catch (Exception e) {
      throw runtimeException(e, JsonObjectMapper.TO_JSON_CONVERT_FAILURE);
    }
  }

  /**
   *
   * @param target - any POJO to convert into json string
   * @return - json String holding the provided POJO
   */
  public static String toJson(Object target){
    return toJson(target, false);
  }

  /**
   *
   * @param object - any POJO to convert into json node
   * @return - json node holding the provided POJO
   */
  public static JsonNode toJsonNode(Object object){
    if(object == null) throw runtimeException("to convert to Json: object is 'null'");
    try {
      JsonNode retVal = getObjectMapper().valueToTree(object);
      return retVal;
    } catch (Exception e) {
      throw runtimeException(e, JsonObjectMapper.TO_JSON_NODE_CONVERT_FAILURE);
    }
  }

  /**
   *
   * @param json - holds POJO as string
   * @param targetType - the POJO type to construct from the json
   * @param <T> - the generic POJO type
   * @return the POJO, which is obtained from the json string
   */
  public static <T> T toObject(String json, Class<T> targetType){
    if (StringUtils.isNullOrEmpty(json)) throw runtimeException("to convert from Json: json is empty");
    try {
      T retVal = getObjectMapper().readValue(json, targetType);
      return retVal;
    } catch (Exception e) {
      throw runtimeException(e, JsonObjectMapper.FROM_JSON_CONVERT_FAILURE);
    }
  }

  /**
   *
   * @param json - holds POJO as string
   * @param <T1> - key type of map
   * @param <T2> - value type of map
   * @return the map, which is obtained from the json string
   */
  public static <T1, T2> Map<T1, T2> toMapObject(String json) {
    if (StringUtils.isNullOrEmpty(json)) throw runtimeException("to convert from Json: json is empty");
    try {
      // T1 and T2 cannot be resolved at runtime, so Jackson reads keys as strings and values as
      // its default types (maps, lists, strings, numbers), whatever the caller declares.
      Map<T1, T2> retVal = getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>() {});
      return retVal;
    } catch (Exception e) {
      throw runtimeException(e, JsonObjectMapper.FROM_JSON_CONVERT_FAILURE);
    }
  }

  /**
   *
   * @param jsonFile - holds POJO as json file
   * @param targetType - the POJO type to construct from the json file
   * @param <T> - the generic POJO type
   * @return the POJO, which is obtained from the json file
   */
  public static<T> T toObject(File jsonFile, Class<T> targetType){
    // A missing file fails here before any read, and a null File throws NullPointerException.
    if (!jsonFile.exists()) throw runtimeException("to convert from Json file: file not exists");
    try {
      LOG.debug("Converting from file '{}' to '{}'", jsonFile.getName(), targetType);
      T retVal = getObjectMapper().readValue(jsonFile, targetType);
      return retVal;
    } catch (Exception e) {
      throw runtimeException(e, JsonObjectMapper.FROM_JSON_FILE_CONVERT_FAILURE);
    }
  }

  /**
   * Convert from json string to Collection<POJO>
   * @param json string representing collection; i.e. list of foo
   * @param collectionType representing the specific type of the collection
   * @param <T> specific generic type for collection used internaly.
   * @return instance of specified collection which will be created
   */
  public static <T> T toCollection(String json, TypeReference<?> collectionType){
    if (StringUtils.isNullOrEmpty(json)) throw runtimeException("to convert from Json: json is empty");
    try {
      ObjectReader objectReader = getObjectMapper().reader().forType(collectionType);
      T retVal = objectReader.readValue(json);
      return retVal;
    } catch (Exception e) {
      // Only this path logs the raw json on failure, so large or sensitive input ends up in the
      // error log.
      throw runtimeException(e, JsonObjectMapper.FROM_JSON_CONVERT_FAILURE, json);
    }
  }

  /**
   * This method simply provides the generic type checks; to be sure that created collection is a list.
   *
   * @param json string representing collection; i.e. list of foo
   * @param typeReference - type reference, holding a parameterized type representing a List
   * @param <T> - the generic POJO type
   *
   * @return List of T type instances, which are created from the  provided json string
   */
  public static <T> List<T> toList(String json, TypeReference<List<T>> typeReference){
    // This cast is unchecked: the result is whatever the reader built for typeReference.
    return (List<T>) toCollection(
        json,
        typeReference);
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
    // The original exception is kept as the cause, and its toString is also copied into the
    // message.
    return new RuntimeException(String.format("Failed %s. Error: %s", failure, e.toString()), e);
  }

  /**
   * Each access takes the class lock, but the returned mapper is then used outside it.
   */
  private static synchronized ObjectMapper getObjectMapper() {
    if(objectMapper == null){
      initObjectMapper();
    }
    return objectMapper;
  }

  private static synchronized ObjectMapper initObjectMapper(){
    if(objectMapper == null){
      objectMapper = new ObjectMapper();
      // From here on, any bean property named exactly "token" is written by TokenFieldSerializer,
      // whatever its class.
      registerDataMasking(objectMapper);

      objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
      // Unknown JSON properties are skipped, so payloads with extra fields still parse.
      objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
      // An unrecognised enum name becomes null instead of failing the whole read.
      objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
      // String-typed targets are trimmed on read, so "  a " becomes "a".
      addTrimStringDeserializer();
    }
    return objectMapper;
  }

  private static void registerDataMasking(ObjectMapper objectMapper) {
    SimpleModule module = new SimpleModule();
    TokenFieldSerializer tokenFieldSerializer = new TokenFieldSerializer();
    module.setSerializerModifier(new StringFieldByNameModifier("token", tokenFieldSerializer));
    objectMapper.registerModule(module);
  }

  private static void addTrimStringDeserializer() {
    SimpleModule module = new SimpleModule();
    module.addDeserializer(String.class, new TrimStringDeserializer());
    objectMapper.registerModule(module);
  }


  public static class TrimStringDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
      // With no current token this yields null instead of throwing.
      return parser.hasCurrentToken() ? parser.getText().trim() : null;
    }
  }

}
