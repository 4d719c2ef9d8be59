package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.Map;

/**
 * A test participant from the configuration ("testParticipants"): its type picks the notifier
 * ("http"), data holds what that notifier needs (url, method, headers, body, timeouts).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParticipantInfo {
    private String id;
    private String type;
    /**
     * Values come in Jackson's untyped forms: strings, numbers, booleans, lists and nested maps.
     */
    private Map<String, Object> data;
}
