/*
 * Holds the fields sent when creating a pull-request build session. Lombok generates accessors,
 * equality, and both an empty and an all-fields constructor. Jackson skips unknown properties when
 * reading JSON into this class. BuildSessionCreateData copies these fields into the actual request
 * body.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.velradex.onpremise.agents.infra.types.PullRequestParams;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PullRequestBuildSessionCreateData {
    private String appName;
    private String buildName;
    private String branchName;
    private String buildSessionId;
    private String packagesIncluded;
    private String packagesExcluded;
    private String customerId;
    private PullRequestParams pullRequestParams;

    /**
     * Convenience form that fills the all-fields order appName, buildName, branchName,
     * buildSessionId, packagesIncluded, packagesExcluded, customerId, pullRequestParams. Build
     * name, branch, session id and customer id are left null.
     */
    public PullRequestBuildSessionCreateData(String appName, String packagesIncluded, String packagesExcluded, PullRequestParams pullRequestParams) {
        this(appName, null, null, null, packagesIncluded, packagesExcluded, null, pullRequestParams);
    }

    @Override
    public String toString() {
        return "PullRequestBuildSessionCreateData [" +
            "appName='" + appName + '\'' +
            ", buildName='" + buildName + '\'' +
            ", branchName='" + branchName + '\'' +
            ", buildSessionId='" + buildSessionId + '\'' +
            ", packagesIncluded='" + packagesIncluded + '\'' +
            ", packagesExcluded='" + packagesExcluded + '\'' +
            ", customerId='" + customerId + '\'' +
            ", pullRequestParams=" + pullRequestParams +
            ']';
    }
}
