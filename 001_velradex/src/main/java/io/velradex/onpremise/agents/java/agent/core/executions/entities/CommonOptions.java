/*
 * Builds the Apache Commons CLI options for the build-level arguments: build session id and its
 * file, the deprecated environment name, lab id, build name and branch name, each taking one
 * value. The constructor creates all six Option objects once. getOptions puts them into a new
 * Options set, and addCommonOptions adds them to a set the caller already has, so both paths share
 * the same Option instances.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CommonOptions {

	private Option buildSessionId;
	private Option buildSessionIdFile;
	/**
	 * Still registered by both methods, so -environment is accepted; CommonArguments falls back to
	 * its value when no lab id is given.
	 */
	@Deprecated private Option environment;
	private Option labId;
	private Option buildName;
	private Option branchName;
	
	public CommonOptions() {
		initBuildSessionId();
		initBuildSessionIdFile();
		initEnvironment();
		initLabId();
		initBuildName();
		initBranchName();
	}
	
	
	public Options getOptions() {
		Options options = new Options();
		options.addOption(this.buildSessionId);
		options.addOption(this.buildSessionIdFile);
		options.addOption(this.environment);
		options.addOption(this.labId);
		options.addOption(this.buildName);
		options.addOption(this.branchName);
		
		return options;
	}
	
	
	private void initBuildSessionId() {
		this.buildSessionId = Option.builder("buildsessionid")
				.desc("Build Session Id, case-sensitive.")
				.hasArg()
				.build();
	}
	
	private void initBuildSessionIdFile() {
		this.buildSessionIdFile = Option.builder("buildsessionidfile")
				.desc("Path to a file with Build Session Id.")
				.hasArg()
				.build();
	}

	@Deprecated
	private void initEnvironment() {
		this.environment = Option.builder("environment")
				.desc("Environment name, case-sensitive. DEPRECATED, use labid instead.")
				.hasArg()
				.build();
	}
	
	private void initLabId() {
		this.labId = Option.builder("labid")
				.desc("Lab Id, case-sensitive.")
				.hasArg()
				.build();
	}

	
	private void initBuildName() {
		this.buildName = Option.builder("buildname")
				.desc("Build id, case-sensitive. Should be unique between builds.")
				.hasArg()
				.build();
	}

	private void initBranchName() {
		this.branchName = Option.builder("branchname")
				.desc("Branch name, case-sensitive.")
				.hasArg()
				.build();
	}
	

	/**
	 * Unlike getOptions, this changes the given set; options already there with the same names are
	 * replaced.
	 */
	public void addCommonOptions(Options options){
		options.addOption(buildSessionId);
		options.addOption(buildSessionIdFile);
		options.addOption(environment);
		options.addOption(labId);
		options.addOption(buildName);
		options.addOption(branchName);
	}	
}
