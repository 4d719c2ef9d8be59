/*
 * Turns a JSON configuration document into a ConfigurationResponse whose properties map holds the
 * document's contents. The deserializer reads the parsed tree, re-serialises it to text and
 * converts that text into a map with JsonObjectMapper.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.configuration;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.io.IOException;
import java.util.Map;

public class ConfigurationResponseDesrializer extends JsonDeserializer<ConfigurationResponse> {

    public static final String CONFIG_TAG = "config";

    @Override
    public ConfigurationResponse deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {

          // The whole current JSON value is read as a tree, so every key of the object becomes a
          // property, nested objects included, with no filtering or renaming.
          JsonNode node = jsonParser.getCodec().readTree(jsonParser);
          // Round-tripping through node.toString() lets the shared JsonObjectMapper perform the
          // map conversion instead of the parser's own codec.
          Map<String, Object> configurationProperties = JsonObjectMapper.toMapObject(node.toString());
          ConfigurationResponse response = new ConfigurationResponse();
          response.setProperties(configurationProperties);
          return response;
    }
}
