/*
 * Carries the lab id, test stage and agent type on top of the base environment info; Jackson
 * ignores unknown JSON properties when reading it.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.environment.BaseEnvironmentInfo;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Contains Environment data definitions, extracted from the {@link BaseEnvironmentInfo }
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FootprintsEnvironmentData extends BaseEnvironmentInfo {
	private String labId;
	private String testStage;
	/**
	 * Starts as "Java" in both constructors; the generated setter can still replace it.
	 */
	private String agentType = "Java";
	
	public FootprintsEnvironmentData(String labId, String testStage) {
		this.labId = labId;
		this.testStage = testStage;
	}
}
