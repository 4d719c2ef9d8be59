/*
 * Holds the build-level command-line values: build session id and its file, a deprecated
 * environment name, lab id, build and branch names, plus the BaseArguments they belong with.
 * getLabId does not return the stored lab id directly but resolves one through a fallback chain.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import io.velradex.onpremise.agents.commons.StringUtils;

public class CommonArguments {

	private String buildSessionId;
	private String buildSessionIdFile;
	@Deprecated private String environment;
	private String labId;
	private String buildName;
	private String branchName;
	
	private BaseArguments baseArguments;
	
	public CommonArguments(String buildSessionId, String buildSessionIdFile, String environment, String labId, String buildName, String branchName, 
							BaseArguments baseArguments) {

		this.buildSessionId = buildSessionId;
		this.buildSessionIdFile = buildSessionIdFile;
		this.environment = environment;
		this.labId = labId;
		this.buildName = buildName;
		this.branchName = branchName;
		
		this.baseArguments = baseArguments;
	} 
	
	
	/**
	 * Shortcut constructor without environment and lab id.
	 */
	public CommonArguments(String buildsessionid, String buildsessionidfile, String buildname, String branchname, 
			BaseArguments baseArguments) {
		
		// Passes null for environment and lab id, so getLabId starts its fallback at the build
		// session id.
		this(buildsessionid, buildsessionidfile, null, null, buildname, branchname, baseArguments);
	}

	public String getBuildSessionId() {
		return buildSessionId;
	}
	
	public void setBuildSessionId(String buildSessionId) {
		this.buildSessionId = buildSessionId;
	}

	public String getBuildSessionIdFile() {
		return buildSessionIdFile;
	}


	public String getLabId() {
		return resolveLabId();
	}

	public String getBuildName() {
		return buildName;
	}

	public String getBranchName() {
		return branchName;
	}
	
	/**
	 * Takes the first non-null, non-empty value among lab id, environment, build session id and
	 * the base application name, else "DefaultLabId"; with only build session id "bs1" set it
	 * returns "bs1". baseArguments must be non-null whenever the first three are empty.
	 */
	private String resolveLabId() {
		if (!StringUtils.isNullOrEmpty(this.labId)) {
			return this.labId;
		} else if (!StringUtils.isNullOrEmpty(this.environment)) {
			return this.environment;
		} else {
			String labId = this.buildSessionId;
			if (!StringUtils.isNullOrEmpty(labId)) {
				return labId;
			} else {
				labId = this.baseArguments.getAppName();
				if (!StringUtils.isNullOrEmpty(labId)) {
					return labId;
				} else {
					return "DefaultLabId";
				}
			}
		}
	}	
}
