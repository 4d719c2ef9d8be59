/*
 * Holds the payload of one event submission: identifying fields, the list of events, an
 * EnvironmentData block, the agent's ConfigurationData and a creation timestamp. Lombok @Data
 * generates the accessors that callers use to fill it in, and toJson serialises the whole object,
 * events included.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.events;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.EnvironmentData;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class SubmitEventsRequest {

    private String customerId;
    private String appName;
    private String moduleName;
    private String uniqueModuleId;
    private String build;
    private String branch;
    private TestSelectionStatus testSelectionStatus;

    /**
     * The list starts empty, so toJson still emits an events array when no setter has replaced it.
     */
    private List<BaseEvent> events = new ArrayList<>();

    // Environment data (like environment name, etc.)
    private EnvironmentData environment = new EnvironmentData();

    // the same object used in the configuration of the agent
    private ConfigurationData configurationData;

    // set automatically when the request is created
    private long creationTime;

    public SubmitEventsRequest() {
        // The timestamp is wall-clock milliseconds taken once, when the object is constructed, not
        // when it is sent.
        creationTime = System.currentTimeMillis();
    }


    public String toJson() {
        return JsonObjectMapper.toJson(this);
    }
}
