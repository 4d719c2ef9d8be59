package io.velradex.onpremise.agents.infra.serviceproxy.version;

import lombok.Data;
import lombok.NoArgsConstructor;

/** The server's answer to the recommended version query: the agent to run. */
@Data
@NoArgsConstructor
public class GetVersionResponse {
    /**
     * Null when the server's answer has no agent field.
     */
    private AgentInfo agent;
}
