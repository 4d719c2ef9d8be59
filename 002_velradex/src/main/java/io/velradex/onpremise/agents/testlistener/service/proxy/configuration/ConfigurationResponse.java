/*
 * Holds a configuration service reply: the raw meta node and the configuration parsed into a map,
 * both filled by the custom deserializer named below.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.configuration;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = ConfigurationResponseDesrializer.class)
public class ConfigurationResponse {

    /**
     * Kept as the JSON node taken from the reply; nothing in this class interprets it.
     */
    private Object meta;

    /**
     * Keys and values parsed from the JSON string in the reply's config field.
     */
    private Map<String, Object> config;

    /**
     *
     * @return the configuration map
     */
    public Map<String, Object> getConfig() {
        return config;
    }

    /**
     *
     * @return the meta data
     */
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
