/*
 * Holds the identity of an agent run (customer, app, build, branch, lab, source and report type)
 * as a Lombok data bean, and ignores unknown properties when read from JSON. The constructor fills
 * a nested environment object from the lab id, and the type getter falls back to a default when no
 * type was given.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.EnvironmentData;
import lombok.Data;
import lombok.EqualsAndHashCode;

@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode
@Data
public class AgentData {
    String customerId;
    String source;
    String type;
    String appName;
    String buildName;
    String branchName;
    /**
     * Created up front so the constructor can set the lab fields on it without a null check.
     */
    EnvironmentData environment = new EnvironmentData();
    Boolean hasMoreRequests;

    public AgentData(String customerId, String appName, String buildName, String branchName, String labId, String source, String type, Boolean hasMoreRequests) {
        this.customerId = customerId;
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        // The single lab id fills both the lab id and the environment name, so a null labId leaves
        // both null.
        this.environment.setLabId(labId);
        this.environment.setEnvironmentName(labId);
        this.source = source;
        this.type = type;
        this.hasMoreRequests = hasMoreRequests;
    }

    public Boolean getHasMoreRequests() {
        return hasMoreRequests;
    }

    public String getType() {
        // A null or empty type gives "JUnitReport", so callers always get a type name.
        if (StringUtils.isNullOrEmpty(type)){
            return "JUnitReport";
        }
        return type;
    }
}
