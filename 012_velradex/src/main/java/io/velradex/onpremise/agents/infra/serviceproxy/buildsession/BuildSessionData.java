/*
 * Describes one build session as a JSON-mappable value: its application, build, branch, session
 * id, extra filter arguments and customer id. It is filled either through setters and the
 * five-argument constructor, or by copying from a BuildSessionCreateData. Unknown JSON properties
 * are ignored, and toString wraps toStringData with a class-name prefix.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import lombok.Data;

@Data
@JsonIgnoreProperties(
    ignoreUnknown = true
)
public class BuildSessionData {
    private String appName = null;
    private String buildName = null;
    private String branchName = null;
    private String buildSessionId = null;
    /**
     * Defaults to an empty arguments object, so the no-argument constructor leaves it non-null;
     * the other constructors may still set it to null.
     */
    private AdditionalArgumentsData additionalParams = new AdditionalArgumentsData();
    private String customerId = null;

    public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId, AdditionalArgumentsData additionalParams) {
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        this.buildSessionId = buildSessionId;
        this.additionalParams = additionalParams;
    }

    /**
     * Copies five values from the getters of createData; customerId is not copied and stays null.
     * A null createData throws NullPointerException.
     */
    public BuildSessionData(BuildSessionCreateData createData) {
        this.appName = createData.getAppName();
        this.buildName = createData.getBuildName();
        this.branchName = createData.getBranchName();
        this.buildSessionId = createData.getBuildSessionId();
        this.additionalParams = createData.getAdditionalParams();
    }

    @Override
    public String toString() {
        return String.format("BuildSessionData %s", this.toStringData());
    }

    /**
     * Formats additionalParams through its own toString, so the nested filter values appear
     * inline, or as "null" when it is unset.
     */
    public String toStringData() {
        return String.format("(appName=%s, buildName=%s, branchName=%s, buildSessionId=%s, additionalParams=%s, customerId=%s)", new Object[]{this.appName, this.buildName, this.branchName, this.buildSessionId, this.additionalParams, this.customerId});
    }

    public BuildSessionData() {
    }
}
