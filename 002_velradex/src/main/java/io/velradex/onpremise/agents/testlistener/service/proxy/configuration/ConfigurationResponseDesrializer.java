/*
 * Turns a configuration reply into a ConfigurationResponse. It reads the reply as a tree, keeps
 * the meta node unchanged, and parses the config field's text as a second JSON document into a
 * map.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.configuration;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;

import java.io.IOException;
import java.util.Map;

public class ConfigurationResponseDesrializer extends JsonDeserializer<ConfigurationResponse> {
	@Override
	public ConfigurationResponse deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		JsonNode nodeTree = jp.getCodec().readTree(jp);
		JsonNode meta = nodeTree.get("meta");
		// the config node holds the configuration as a JSON string
		JsonNode config = nodeTree.get("config");
		// The config field must be present, because get returns null for a missing field and
		// asText would then fail; for example, a config string holding {"a":1} yields a map with
		// key a mapped to 1.
		Map<String, Object> configurationProperties = JsonObjectMapper.toMapObject(config.asText());
		ConfigurationResponse response = new ConfigurationResponse();
		response.setMeta(meta);
		response.setConfig(configurationProperties);
		return response;
	}

}
