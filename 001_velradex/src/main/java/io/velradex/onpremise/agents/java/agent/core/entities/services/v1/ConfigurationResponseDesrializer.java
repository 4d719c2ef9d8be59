/*
 * Turns a reply JSON object into a ConfigurationResponse by reading it as a tree. The meta node is
 * kept unchanged, while the text of the config node is parsed as a second JSON document into a
 * property map.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.onpremise.agents.commons.JsonSerializer;

import java.io.IOException;
import java.util.Map;

public class ConfigurationResponseDesrializer extends JsonDeserializer<ConfigurationResponse> {

    @Override
    public ConfigurationResponse deserialize(JsonParser jsonParser, DeserializationContext dc) throws IOException, JsonProcessingException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);

        JsonNode meta = node.get("meta");
        // JsonNode.get returns null for a missing field, so meta may be null, while config must be
        // present for the asText call below.
        JsonNode config = node.get("config");

        // the config node carries the properties as a JSON string
        Map<String, Object> configurationProperties = JsonSerializer.deserializeMap(config.asText());

        ConfigurationResponse response = new ConfigurationResponse();
        response.setMeta(meta);
        response.setConfig(configurationProperties);

        return response;
    }
}
