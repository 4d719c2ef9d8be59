/*
 * Build session data used when requesting a new session. It can also carry pull-request
 * parameters. One constructor copies an existing BuildSessionData, while the other takes only the
 * app name, package filters and pull-request parameters from a PullRequestBuildSessionCreateData.
 * Because equals and hashCode include the superclass, two instances match only if the inherited
 * fields match as well.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor 
public class BuildSessionCreateData extends BuildSessionData {
	
	private PullRequestBuildSessionCreateData.PullRequestParams pullRequestParams;
	
	public BuildSessionCreateData(BuildSessionData buildSessionData) {
		// additionalParams is passed by reference, so this object and buildSessionData share the
		// same AdditionalArgumentsData instance.
		super(buildSessionData.getAppName(), buildSessionData.getBuildName(), buildSessionData.getBranchName(), buildSessionData.getBuildSessionId(), buildSessionData.getAdditionalParams());
		// customerId is not a parameter of the superclass constructor, so it has to be copied
		// separately.
		super.setCustomerId(buildSessionData.getCustomerId());
	}

	public BuildSessionCreateData(PullRequestBuildSessionCreateData prBuildSessionCreateData) {
		setAppName(prBuildSessionCreateData.getAppName());
		// This relies on the default AdditionalArgumentsData that the superclass field initializer
		// creates. buildName, branchName, buildSessionId and customerId stay null.
		getAdditionalParams().setPackagesIncluded(prBuildSessionCreateData.getPackagesIncluded());
		getAdditionalParams().setPackagesExcluded(prBuildSessionCreateData.getPackagesExcluded());
		this.pullRequestParams = prBuildSessionCreateData.getPullRequestParams();
	}

	@Override
	public String toString() {
		// Uses toStringData so the output does not repeat the "BuildSessionData" label that
		// super.toString adds.
		return String.format("[buildSessionData %s, pullRequestParams=%s]", super.toStringData(), pullRequestParams);
	}
}
