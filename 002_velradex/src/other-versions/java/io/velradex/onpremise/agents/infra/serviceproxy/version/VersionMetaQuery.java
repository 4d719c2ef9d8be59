/*
 * Holds an agent type and an is-default flag kept as a string; unknown JSON properties are
 * ignored.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class VersionMetaQuery {

	private String agentType;
	private String isDefault;
	
	
}
