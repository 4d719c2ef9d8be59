/*
 * Common arguments built with every field null. Four getters are overridden to return empty
 * strings, while getBuildSessionIdFile is not overridden and returns null.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class NullCommonArguments extends CommonArguments {

	public NullCommonArguments() {
		super(null, null, null, null, null, null, null);
	}

	@Override
	public String getBuildSessionId() {
		return "";
	}

	@Override
	public String getLabId() {
		return "";
	}

	@Override
	public String getBuildName() {
		return "";
	}

	@Override
	public String getBranchName() {
		return "";
	}
}
