/*
 * Base for test-execution argument sets: holds the BaseArguments and CommonArguments given to the
 * constructor and exposes them read-only, while subclasses add their own fields.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public abstract class AbstractTestExecutionArguments {
	
	private BaseArguments baseArguments;
	private CommonArguments commonArguments;
	
	public AbstractTestExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments) {
		this.baseArguments = baseArguments;
		this.commonArguments = commonArguments;
	}


	public BaseArguments getBaseArguments() {
		return baseArguments;
	} 

	
	public CommonArguments getCommonArguments() {
		return commonArguments;
	}	
}
