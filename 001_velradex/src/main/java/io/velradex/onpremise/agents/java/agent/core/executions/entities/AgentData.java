/*
 * Describes the agent and build context for a request: customer, source, type, application, build
 * and branch names, an EnvironmentData, and a hasMoreRequests flag. The constructor fills every
 * field; afterwards only the customer, application, build and branch names have setters. Unknown
 * JSON properties are ignored when Jackson reads it.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentData {
    String customerId;
    String source;
    String type;
    String appName;
    String buildName;
    String branchName;

    /**
     * Created at construction; no setter replaces it.
     */
    EnvironmentData environment = new EnvironmentData();

    /**
     * Boxed, so it is null when the caller passes null.
     */
    Boolean hasMoreRequests;


    public AgentData(String customerId, String appName, String buildName, String branchName, String labId
            , String source, String type, Boolean hasMoreRequests){
        this.customerId = customerId;
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        // the lab id serves as both lab id and environment name
        environment.setLabId(labId);
        environment.setEnvironmentName(labId);
        this.source = source;
        this.type = type;

        this.hasMoreRequests = hasMoreRequests;
    }

    public Boolean getHasMoreRequests() {
        return hasMoreRequests;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        // A null or empty type falls back to "JUnitReport", so getType never returns null or
        // empty.
        if (StringUtils.isNullOrEmpty(this.type)){
            return "JUnitReport";
        }

        return type;
    }

    public String getAppName() {
        return appName;
    }

    public String getBuildName() {
        return buildName;
    }

    public String getBranchName() {
        return branchName;
    }

    public EnvironmentData getEnvironment() {
        return environment;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
}
