/*
 * Mutable holder for one build session's identifiers: application, build, branch and session id,
 * plus extra arguments and a customer id. Jackson can fill it through the no-argument constructor
 * and setters, and unknown JSON properties are skipped instead of failing the read.
 */
package io.velradex.onpremise.agents.commons.entities;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BuildSessionData {

	private String appName;
	private String buildName;
	private String branchName;
	private String buildSessionId;
	/**
	 * Starts as an empty AdditionalArgumentsData, so an instance made by the no-argument
	 * constructor has non-null extra params. The five-argument constructor or the setter can still
	 * store null.
	 */
	private AdditionalArgumentsData additionalParams = new AdditionalArgumentsData();
	/**
	 * Neither constructor takes this value, so it is only set through its setter.
	 */
	private String customerId = null;

	public BuildSessionData(){}

	public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId,
			AdditionalArgumentsData additionalParams) {
		this.appName = appName;
		this.buildName = buildName;
		this.branchName = branchName;
		this.buildSessionId = buildSessionId;
		this.additionalParams = additionalParams;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getBuildName() {
		return buildName;
	}

	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getBuildSessionId() {

		return buildSessionId;
	}

	public void setBuildSessionId(String buildSessionId) {

		this.buildSessionId = buildSessionId;
	}

	public AdditionalArgumentsData getAdditionalParams() {
		return additionalParams;
	}

	public void setAdditionalParams(AdditionalArgumentsData additionalParams) {
		this.additionalParams = additionalParams;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public String toString() {
		// customerId is not included in this text.
		return "BuildSessionData{" +
				", appName='" + appName + '\'' +
				", buildName='" + buildName + '\'' +
				", branchName='" + branchName + '\'' +
				", buildSessionId='" + buildSessionId + '\'' +
				", additionalParams=" + additionalParams +
				'}';
	}
}
