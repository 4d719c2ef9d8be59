/*
 * Concrete AbstractTestExecutionArguments that adds nothing, passing the base and common arguments
 * straight to the superclass.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class NullTestExecutionArguments extends AbstractTestExecutionArguments {

	public NullTestExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments) {
		super(baseArguments, commonArguments);
	}
	
}
