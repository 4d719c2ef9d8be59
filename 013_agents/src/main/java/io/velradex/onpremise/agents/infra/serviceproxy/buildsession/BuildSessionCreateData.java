/*
 * Builds the payload for creating a build session, marked BUILD when copied from ordinary build
 * data or PULLREQUEST when made from pull request data. Equality also compares the inherited build
 * session fields.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BuildSessionCreateData extends BuildSessionData {

  /**
   * Copies every field the superclass constructor takes plus pull request params and customer id;
   * the type is always set to BUILD, whatever the source held.
   */
  public BuildSessionCreateData(BuildSessionData buildSessionData) {
    super(buildSessionData.getAppName(), buildSessionData.getBuildName(), buildSessionData.getBranchName(), buildSessionData.getBuildSessionId(), buildSessionData.getAdditionalParams());

    this.setPullRequestParams(buildSessionData.getPullRequestParams());
    this.setCustomerId(buildSessionData.getCustomerId());
    this.setBuildSessionType(BuildSessionType.BUILD);
  }

  /**
   * Converts pullRequest params into buildSessionData as it is expected by the BE.
   */
  public BuildSessionCreateData(PullRequestBuildSessionCreateData prBuildSessionCreateData) {
    // Only the app name, package filters and pull request params are carried over; build name,
    // branch, session id and customer id stay as the no-argument constructor left them.
    this.setAppName(prBuildSessionCreateData.getAppName());
    getAdditionalParams().setPackagesIncluded(prBuildSessionCreateData.getPackagesIncluded());
    getAdditionalParams().setPackagesExcluded(prBuildSessionCreateData.getPackagesExcluded());

    this.setPullRequestParams(prBuildSessionCreateData.getPullRequestParams());
    this.setBuildSessionType(BuildSessionType.PULLREQUEST);
  }

  @Override
  public String toString() {
    return String.format("[buildSessionData %s, pullRequestParams=%s]", super.toStringData(), getPullRequestParams());
  }
}
