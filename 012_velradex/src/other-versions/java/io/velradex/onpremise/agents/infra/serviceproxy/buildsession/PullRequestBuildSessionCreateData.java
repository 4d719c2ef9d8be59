/*
 * Carries the fields needed to create a build session for a pull request: the app name, the
 * package include and exclude strings, and the pull-request parameters. Lombok generates the
 * accessors and both constructors, and unknown JSON properties are ignored on read.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.types.PullRequestParams;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class PullRequestBuildSessionCreateData {

    private String          appName;
    private String          packagesIncluded;
    private String          packagesExcluded;
    private PullRequestParams pullRequestParams;

    @Override
    public String toString() {
        return String.format("PullRequestBuildSessionCreateData [appName=%s, packagesIncluded=%s, packagesExcluded=%s" +
                        ", pullRequestParams=%s]",
                appName, packagesIncluded, packagesExcluded,pullRequestParams);
    }
}
