/*
 * Holds a configuration reply as an opaque meta value and a map of configuration properties.
 * Jackson builds it through ConfigurationResponseDesrializer instead of binding fields, and
 * unknown JSON properties are ignored.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = ConfigurationResponseDesrializer.class)
public class ConfigurationResponse {
	
	
	/**
	 * Typed as Object; the deserializer stores the raw meta JSON node here.
	 */
	private Object meta;
	
	private Map<String, Object> config;

	public ConfigurationResponse(){}

	public Map<String, Object> getConfig() {
		return config;
	}

	public Object getMeta() {
		return meta;
	}

	public void setMeta(Object meta) {
		this.meta = meta;
	}
	
	public void setConfig(Map<String, Object> config) {
		this.config = config;
	}

	@Override
	public String toString() {
		return "ConfigurationResponse{" +
				"meta=" + meta +
				", config=" + config +
				'}';
	}
}
