package io.velradex.onpremise.agents.infra.environment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * This agentId field and its getter hide the inherited AgentId-backed value, so it is null until
 * set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentData extends DefaultEnvironmentInfo {
    	
    @Deprecated
    @Getter @Setter private String environmentName;
    		
	/** The id of the registered LAB*/
    @Getter @Setter private String labId;

    @Getter @Setter private String testStage;

	/** The type of the agent */
    @Getter @Setter private String agentType = "Java";

    @Getter @Setter private String agentId;
}
