/*
 * Holds the identity of a build session (app, build, branch, session id, extra arguments and
 * customer id) as a mutable bean that Jackson can fill while skipping unknown JSON fields. Lombok
 * supplies the accessors, equals and hashCode, and because toString is written by hand, Lombok
 * does not generate one.
 */
package io.velradex.onpremise.agents.infra.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionCreateData;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildSessionData{
	private String appName;
    private String buildName;
    private String branchName;
    private String buildSessionId;
    private AdditionalArgumentsData additionalParams = new AdditionalArgumentsData();
    /**
     * Neither constructor with arguments sets this field, so it stays null until the setter is
     * called.
     */
    private String customerId = null;

    public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId, AdditionalArgumentsData additionalParams) {
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        this.buildSessionId = buildSessionId;
        // Replaces the default empty arguments object, so passing null here leaves the field null.
        this.additionalParams = additionalParams;
    }

    public BuildSessionData(BuildSessionCreateData createData) {
        this.appName = createData.getAppName();
        this.buildName = createData.getBuildName();
        this.branchName = createData.getBranchName();
        this.buildSessionId = createData.getBuildSessionId();
        this.additionalParams = createData.getAdditionalParams();
    }

    @Override
    public String toString() {
        return String.format("BuildSessionData %s", toStringData());
    }

    /**
     * Shared body of toString that formats all six fields in declaration order; null fields print
     * as "null".
     */
    public String toStringData() {
        return String.format("(appName=%s, buildName=%s, branchName=%s, buildSessionId=%s, additionalParams=%s, customerId=%s)",
                appName,
                buildName,
                branchName,
                buildSessionId,
                additionalParams,
                customerId);
    }
}
