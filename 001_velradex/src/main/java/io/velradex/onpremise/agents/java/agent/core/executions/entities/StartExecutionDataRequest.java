/*
 * Carries the data for a start-execution request: customer id, app, build and branch names,
 * environment and new environment, plus environment data. The setters let callers change customer
 * id, app, build and branch after construction, while environment, newEnvironment and the
 * environment data have no setter and stay as the constructor left them.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;

/**
 * Marked for Jackson to ignore properties it does not recognize instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartExecutionDataRequest {
	private String customerId;
	private String appName;
	private String buildName;
	private String branchName;
	private String environment;
	private String newEnvironment;
	private EnvironmentData environmentData;
	
	public StartExecutionDataRequest(String customerId, String appName, String buildName, String branchName, String environment, String newEnvironment) {
		this.customerId = customerId;
		this.appName = appName;
		this.buildName = buildName;
		this.branchName = branchName;
		this.environment = environment;
		this.newEnvironment = newEnvironment;
		// Each request gets its own new EnvironmentData, and with no setter the getter is the only
		// way to reach or change it.
		this.environmentData = new EnvironmentData();
	}

	public String getCustomerId() {
		return customerId;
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

	public String getEnvironment() {
		return environment;
	}

	public String getNewEnvironment() {
		return newEnvironment;
	}

	public EnvironmentData getEnvironmentData() {
		return environmentData;
	}

	/**
	 * Build, app, branch and customer id are the only fields that can be replaced after
	 * construction.
	 */
	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

}
