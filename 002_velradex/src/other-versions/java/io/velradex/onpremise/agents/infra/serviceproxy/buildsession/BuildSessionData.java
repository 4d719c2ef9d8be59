/*
 * Identifies one build session by app, build, branch and session id, together with filter
 * arguments and an optional customer id. Lombok supplies accessors, equals, hashCode and a
 * no-argument constructor. Jackson skips unknown JSON properties when reading it. toStringData
 * holds the shared field listing that both this class and its subclass print.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildSessionData {
	private String appName;
	private String buildName;
	private String branchName;
	private String buildSessionId;
	/**
	 * Non-null by default, so objects built with the no-argument constructor can set filters
	 * directly. The five-argument constructor replaces it with whatever is passed in, including
	 * null.
	 */
	private AdditionalArgumentsData additionalParams = new AdditionalArgumentsData();
	/**
	 * The constructor does not set this field, so it is assigned only through its setter.
	 */
	private String customerId = null;

	public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId, AdditionalArgumentsData additionalParams) {
		this.appName = appName;
		this.buildName = buildName;
		this.branchName = branchName;
		this.buildSessionId = buildSessionId;
		this.additionalParams = additionalParams;
	}

	@Override
	public String toString() {
		return String.format("BuildSessionData %s" , toStringData());
	}

	public String toStringData() {
		return String.format("(appName=%s, buildName=%s, branchName=%s, buildSessionId=%s, additionalParams=%s, customerId=%s)" , appName, buildName, branchName, buildSessionId, additionalParams, customerId);
	}
}
