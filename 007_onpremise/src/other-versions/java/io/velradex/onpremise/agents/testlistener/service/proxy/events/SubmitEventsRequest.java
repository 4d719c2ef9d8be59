/*
 * Lombok @Data bean holding a batch of test events with the app, module, build, branch, selection
 * status, environment and full configuration, and able to serialize itself to JSON through
 * JsonObjectMapper. The events list and environment start non-null, so callers can fill them in
 * directly.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.events;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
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
    private List<BaseEvent> events = new ArrayList<>();
    private EnvironmentData environment = new EnvironmentData();

    private TestListenerConfiguration configurationData;
    /**
     * Epoch milliseconds taken when the object is constructed, not when it is sent.
     */
    private long creationTime = System.currentTimeMillis();

    public String toJson() {
        return JsonObjectMapper.toJson(this);
    }
}
