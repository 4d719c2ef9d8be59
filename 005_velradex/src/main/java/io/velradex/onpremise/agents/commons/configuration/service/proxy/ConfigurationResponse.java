package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonAnySetter;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * The configuration service's answer: the properties to set, the keys of the answer's body, beside
 * its meta data.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationResponse {

    private Object meta;

    private Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Jackson passes every body key with no matching property here; meta is the only named one, so
     * all other keys become properties.
     */
    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
