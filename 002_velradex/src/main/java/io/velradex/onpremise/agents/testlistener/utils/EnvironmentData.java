/*
 * A JSON-mapped description of the environment that adds a lab id, test stage, last error and
 * agent type to the base environment info. With ignoreUnknown set, JSON properties this class does
 * not declare are skipped during deserialization instead of causing an error.
 */
package io.velradex.onpremise.agents.testlistener.utils;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentData extends DefaultEnvironmentInfo {
    @Deprecated
    private String environmentName;
    private String labId;
    private String testStage;
    private String lastError;
    /**
     * The value is "Java" unless the setter replaces it. Because getAgentType is overridden,
     * callers of the base type see this field's value.
     */
    private String agentType = "Java";

    @Deprecated
    public String getEnvironmentName() {
        return environmentName;
    }

    @Deprecated
    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getLabId() {
        return labId;
    }

    public void setLabId(String labId) {
        this.labId = labId;
    }

    public String getTestStage() {
        return testStage;
    }

    public void setTestStage(String testStage) {
        this.testStage = testStage;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    @Override
    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }
}
