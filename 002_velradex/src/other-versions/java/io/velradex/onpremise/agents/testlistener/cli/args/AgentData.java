/*
 * Describes the agent and build that a report belongs to: customer, app, build, branch, source,
 * type, a more-requests flag and environment data. Unknown JSON properties are ignored when
 * Jackson reads it.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.utils.EnvironmentData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentData {
	String customerId;
	String source;
	String type;
	String appName;
	String buildName;
	String branchName;
	EnvironmentData environment;
	/**
	 * Boxed, so it can be null, and the getter returns it unchanged.
	 */
	Boolean hasMoreRequests;

	public AgentData(String customerId, String appName, String buildName, String branchName, String labId, String source, String type, Boolean hasMoreRequests) {
		// The environment object is created first so that the single lab id argument can fill both
		// its lab id and its environment name.
		this.environment = new EnvironmentData();
		this.customerId = customerId;
		this.appName = appName;
		this.buildName = buildName;
		this.branchName = branchName;
		this.environment.setLabId(labId);
		this.environment.setEnvironmentName(labId);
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

	/**
	 * Defaults to "JUnitReport" when StringUtils.isNullOrEmpty reports the type empty; a type of
	 * "custom" is returned as "custom".
	 */
	public String getType() {
		if (StringUtils.isNullOrEmpty(this.type)) {
			return "JUnitReport";
		}
		return this.type;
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
