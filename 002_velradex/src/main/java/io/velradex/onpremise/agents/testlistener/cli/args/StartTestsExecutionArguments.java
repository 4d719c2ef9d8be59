/*
 * Adds a test stage to the shared argument groups.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class StartTestsExecutionArguments extends AbstractTestExecutionArguments {

	private String testStage;

	public StartTestsExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments, String testStage) {
		super(baseArguments, commonArguments);
		this.testStage = testStage;
	}

	/**
	 * Falls back to "Unit Tests" when StringUtils.isNullOrEmpty reports the stored stage empty; a
	 * stage of "Smoke" is returned as "Smoke".
	 */
	public String getTestStage() {
		if (!StringUtils.isNullOrEmpty(this.testStage)) {
			return this.testStage;
		}
		return "Unit Tests";
	}

}
