/*
 * Test execution arguments that add a test stage on top of the base and common arguments.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import io.velradex.onpremise.agents.commons.StringUtils;

public class StartTestsExecutionArguments extends AbstractTestExecutionArguments {
	
	private String testStage;

	public StartTestsExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments, String testStage) {

		super(baseArguments, commonArguments);

		this.testStage = testStage;
		
	}

	public String getTestStage() {
		// A null or empty stage falls back to "Unit Tests"; for example "" returns "Unit Tests",
		// while "regression" is returned as is.
		if (!StringUtils.isNullOrEmpty(testStage))
			return testStage;
		else return "Unit Tests";
	}
	
	
}
