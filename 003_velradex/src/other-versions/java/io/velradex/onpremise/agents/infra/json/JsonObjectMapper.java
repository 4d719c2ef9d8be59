package io.velradex.onpremise.agents.infra.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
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
     * Lazily created shared instance; getObjectMapper hands it out only after initialized is set.
     */
    private static volatile ObjectMapper objectMapper = null;

    /**
     * Set once the shared mapper is fully configured; volatile so the unsynchronized check in
     * getObjectMapper sees a fully published mapper.
     */
    private static volatile boolean initialized = false;

    /**
     * converts target to a Json string
     * @param object
     * @param prettyPrint
     *
     * @return Json string or 'null' string in case of object is 'null'
     * @throws RuntimeException in case convert fails or prerequisite fails
     */
    public static String toJson(Object object, boolean prettyPrint ){
        if(object == null){
            return "null";
        }
        try{
            // INDENT_OUTPUT is toggled on the single shared mapper, so concurrent calls with
            // different prettyPrint values can affect each other's output format.
            if(prettyPrint){
                getObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
            }
            else{
                getObjectMapper().disable(SerializationFeature.INDENT_OUTPUT);
            }
            return getObjectMapper().writeValueAsString(object);
        }
        catch (Exception e){
            throw runtimeException(e, TO_JSON_CONVERT_FAILURE);
        }

    }

    /**
     * converts target to a Json string
     * @param target
     * @return Json string or 'null' string in case of object is 'null'
     * @throws RuntimeException in case convert fails or prerequisite fails
     */
    public static String toJson(Object target)
    {
        return toJson(target, false);
    }

    /**
     * converts target object to a JsonNode
     * @param object
     * @return JsonNode
     * @throws RuntimeException in case object is 'null' or converting fails
     */
    public static JsonNode toJsonNode(Object object){
        if(object == null){
            throw runtimeException("to convert to Json: object is 'null'");
        }
        try{
            return getObjectMapper().valueToTree(object);
        }
        catch (Exception e){
            throw runtimeException(e, TO_JSON_NODE_CONVERT_FAILURE);
        }
    }

    /**
     * converts json string to a POJO object
     * @param json
     * @param targetType
     * @param <T>
     * @return POJO object
     * @throws RuntimeException in case json is 'null' or empty
     */
    public static <T> T toObject( String json, Class<T> targetType){
        // Rejects null and empty input up front so the caller gets a clear message instead of a
        // parser error.
        if(StringUtils.isNullOrEmpty(json)){
            throw runtimeException("to convert from Json: json is empty");
        }
        try{
            return getObjectMapper().readValue(json, targetType);
        }
        catch (Exception e){
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
        }
    }

    /**
     * converts json string to a Map
     * @param json
     * @return Map object
     * @throws RuntimeException in case json is 'null' or empty
     */
    public static <T1, T2> Map<T1, T2> toMapObject( String json)
    {
        if(StringUtils.isNullOrEmpty(json)){
            throw runtimeException("to convert from Json: json is empty");
        }
        try{
            return getObjectMapper().readValue(json, new TypeReference<Map<T1, T2>>(){});
        }
        catch (Exception e){
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE);
        }
    }

    /**
     * converts json file to a POJO object
     * @param jsonFile
     * @param targetType
     * @param <T>
     * @return POJO object
     * @throws RuntimeException in case the file does not exist or converting fails
     */
    public static <T> T toObject( File jsonFile, Class<T> targetType){
        // Existence is checked first so a missing file fails with a specific message rather than a
        // Jackson I/O error.
        if(!jsonFile.exists()){
            throw runtimeException("to convert from Json file: file not exists");
        }
        try{
            LOG.debug("Converting from file '{}' to '{}'", jsonFile.getName(), targetType);
            return getObjectMapper().readValue(jsonFile, targetType);

        }
        catch (Exception e){
            throw runtimeException(e, FROM_JSON_FILE_CONVERT_FAILURE);
        }
    }

    public static <T> T toCollection(String json, TypeReference<?> collectionType){
        if(StringUtils.isNullOrEmpty(json)){
            throw runtimeException("to convert from Json: json is empty");
        }
        try{
            // The reader is built per call from the shared mapper, keeping the mapper's
            // configuration and modules.
            return getObjectMapper().reader().forType(collectionType).readValue(json);
        }
        catch (Exception e){
            // Passes the json so the failing input is logged; the other overloads pass null and
            // log nothing extra.
            throw runtimeException(e, FROM_JSON_CONVERT_FAILURE, json);
        }
    }

    /**
     * The unchecked result of toCollection is assigned to List<T>; a type reference not describing
     * a list fails with ClassCastException here, not inside the try.
     */
    public static <T> List<T> toList(String json, TypeReference<List<T>> typeReference){
        List<T> list = toCollection(json, typeReference);
        return list;
    }

    private static RuntimeException runtimeException(String failure) {
        return new RuntimeException(String.format("Failed %s", failure));
    }

    private static RuntimeException runtimeException(Exception e, String failure) {
        return runtimeException(e, failure, null);
    }

    private static RuntimeException runtimeException(Exception e, String failure, String json) {
        if(json!=null){
            LOG.error("Failed {} json:'{}'", failure, json);
        }
        // The cause is kept on the RuntimeException, and e.toString() adds its class and message
        // to the text.
        return new RuntimeException(String.format("Failed %s. Error: %s", failure,  e.toString()), e);
    }

    private static ObjectMapper getObjectMapper(){
        // Double-checked locking: the fast path skips synchronization once the mapper is configured,
        // and initObjectMapper checks again under the lock.
        if(!initialized){
            initObjectMapper();
        }
        return objectMapper;
    }

    private static synchronized ObjectMapper initObjectMapper(){
        if(objectMapper == null){
            objectMapper = new ObjectMapper();
            // Registers the masking modifier so that properties named authKey, token or
            // machineName are written by TokenFieldSerializer on every serialization.
            registerDataMasking(objectMapper);
            objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS , false);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
            objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
            // Together with FAIL_ON_UNKNOWN_PROPERTIES off, lets input with extra fields or
            // unknown enum constants parse instead of failing.
            objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);


            // we want to trim all strings that deserializing
            addTrimStringDeserializer();
            initialized = true;
        }
        return objectMapper;
    }

    private static void registerDataMasking(ObjectMapper objectMapper){
        SimpleModule module = new SimpleModule();
        TokenFieldSerializer tokenFieldSerializer = new TokenFieldSerializer();
        List<String> tokenFields = Arrays.asList("authKey", "token", "machineName");
        module.setSerializerModifier(new StringFieldByNameModifier(tokenFields, tokenFieldSerializer));
        objectMapper.registerModule(module);
    }

    /**
     * Writes to the static field directly, so it is only valid while initObjectMapper holds the
     * lock and the field is already set.
     */
    private static void addTrimStringDeserializer() {
        SimpleModule module = new SimpleModule();
        module.addDeserializer(String.class, new TrimStringDeserializer());
        objectMapper.registerModule(module);
    }


    public static class TrimStringDeserializer extends JsonDeserializer<String> {

        @Override
        public String deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Every deserialized String is trimmed, e.g. "  abc " becomes "abc"; with no current
            // token the value is null.
            return parser.hasCurrentToken() ? parser.getText().trim() : null;
        }

    }
}
