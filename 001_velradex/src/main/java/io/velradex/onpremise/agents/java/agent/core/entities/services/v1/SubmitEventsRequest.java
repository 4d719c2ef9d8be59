/*
 * Lombok @Data request body that carries a batch of agent events together with the customer, app,
 * module, branch and build they belong to, plus environment and configuration data.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the test events service.
 */
@Data
public class SubmitEventsRequest {
    private String customerId;
    private String appName;
    private String moduleName;
    private String uniqueModuleId;
    private String branch;
    private String build;
    /**
     * Starts as an empty list, so a request with no events is sent with an empty list rather than
     * null.
     */
    private List<BaseEvent> events = new ArrayList<>();
    private EnvironmentData environment = new EnvironmentData();
    private ConfigurationData configurationData;
    /**
     * Set when the object is constructed, in epoch milliseconds, not when it is sent.
     */
    private long creationTime = System.currentTimeMillis();
}
