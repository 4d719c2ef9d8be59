package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.environment.BaseEnvironmentInfo;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Describes some of the environment on which the coverage collection takes place.
 * Not the full environment info of the applicative server, just the things relevant for creating easier coverage related reports.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FootprintsEnvironmentData extends BaseEnvironmentInfo {
    private String labId;

    private String testStage;

    /**
     * Defaults to "Java" on both constructors; the setter can still change it.
     */
    private String agentType = "Java";

    public FootprintsEnvironmentData(String labId, String testStage) {
        this.labId = labId;
        this.testStage = testStage;
    }
}
