/*
 * Argument set for ending a test execution; adds nothing beyond the base and common arguments.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class EndTestsExecutionArguments extends AbstractTestExecutionArguments {
	
	public EndTestsExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments) {
		super(baseArguments, commonArguments);
	}

}
