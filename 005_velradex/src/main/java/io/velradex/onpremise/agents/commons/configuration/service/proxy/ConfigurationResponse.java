package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.util.Map;

import lombok.Data;

/**
 * The configuration service's answer: the properties to set, which the service sends as a JSON
 * string in "config", beside its meta data.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationResponse {

    private Object meta;

    private Map<String, Object> properties;

    @JsonProperty("config")
    public void setConfig(String config) {
        this.properties = JsonObjectMapper.toMapObject(config);
    }
}
