package io.velradex.onpremise.agents.testlistener.config;

import lombok.Data;

import java.util.Map;

/**
 * A test participant (configuration testParticipants) that is told the current test id; its type
 * picks the notifier and its data holds what the notifier needs (for "http": the url).
 */
@Data
public class ParticipantInfo {
    private String id;
    private String type;
    private Map<String, Object> data;
}
