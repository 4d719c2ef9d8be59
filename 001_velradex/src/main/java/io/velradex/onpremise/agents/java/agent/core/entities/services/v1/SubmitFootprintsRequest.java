/*
 * Request body carrying a customer id, a list of footprint items, environment data and
 * configuration data, turned into JSON by toJson through the shared JsonSerializer. The
 * constructor gives it an empty item list and a fresh EnvironmentData, so both start non-null,
 * while customerId and configurationData stay null until set.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;

import java.util.ArrayList;
import java.util.List;

public class SubmitFootprintsRequest {

    private String customerId;

    private List<FootprintsItem> items = null;

    private EnvironmentData environment = null;

    private ConfigurationData configurationData;

    /**
     * Wall-clock milliseconds taken when the object is created; with no setter, it records
     * construction time, not the time of sending.
     */
    private long creationTime = System.currentTimeMillis();

    public SubmitFootprintsRequest(){
        items = new ArrayList<>();
        environment = new EnvironmentData();
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public EnvironmentData getEnvironment() {
        return environment;
    }

    public void setEnvironment(EnvironmentData environment) {
        this.environment = environment;
    }

    public String toJson() {
        return JsonSerializer. serialize(this);
    }

    public List<FootprintsItem> getItems() {
        return items;
    }

    public void setItems(List<FootprintsItem> items) {
        this.items = items;
    }

    public ConfigurationData getConfigurationData() {
        return configurationData;
    }

    public void setConfigurationData(ConfigurationData configurationData) {
        this.configurationData = configurationData;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
