/*
 * Holds the identifying metadata and the event list for one test events payload, and serializes
 * itself to JSON through the shared mapper.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.infra.environment.EnvironmentData;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class TestEventsRequest {
	private String customerId;
	private String appName;
	private String moduleName;
	private String uniqueModuleId;
	private String build;
	private String branch;
	private String testSelectionStatus;
	private List<BaseEvent> events = new ArrayList<>();
	private EnvironmentData environment = new EnvironmentData();
	/**
	 * Stamped in epoch milliseconds when the request object is constructed.
	 */
	private long creationTime = System.currentTimeMillis();

	public String toJson() {
		return JsonObjectMapper.toJson(this);
	}
}
