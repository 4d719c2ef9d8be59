/*
 * Request body for creating a build session. It is a BuildSessionData subclass built either from
 * plain session data, tagged BUILD, or from pull-request create data, tagged PULLREQUEST. Lombok
 * equality also includes the superclass fields.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class BuildSessionCreateData extends BuildSessionData{

    public BuildSessionCreateData(BuildSessionData buildSessionData) {
        super(buildSessionData.getAppName(), buildSessionData.getBuildName(), buildSessionData.getBranchName(), buildSessionData.getBuildSessionId(),
            buildSessionData.getAdditionalParams());
        setPullRequestParams(buildSessionData.getPullRequestParams());
        setCustomerId(buildSessionData.getCustomerId());
        // The type is set last and is not copied from the source, so this constructor always
        // yields BUILD whatever the input carried.
        setBuildSessionType(BuildSessionType.BUILD);
    }

    public BuildSessionCreateData(PullRequestBuildSessionCreateData prBuildSessionCreateData){
        // Uses the seven-argument superclass constructor, which takes the package filters and
        // pull-request params. The PULLREQUEST type and the customer id are set after
        // construction.
        super(prBuildSessionCreateData.getAppName(), prBuildSessionCreateData.getBranchName(), prBuildSessionCreateData.getBuildName(),
            prBuildSessionCreateData.getBuildSessionId(), prBuildSessionCreateData.getPullRequestParams(), prBuildSessionCreateData.getPackagesIncluded(),
            prBuildSessionCreateData.getPackagesExcluded());
        setBuildSessionType(BuildSessionType.PULLREQUEST);
        setCustomerId(prBuildSessionCreateData.getCustomerId());
    }

    @Override
    public String toString() {
        // Prints the superclass's toStringData plus the pull-request params instead of the
        // Lombok-generated form.
        return String.format("[buildSessionData %s, pullRequestParams=%s]",
            super.toStringData(),
            getPullRequestParams());
    }
}
