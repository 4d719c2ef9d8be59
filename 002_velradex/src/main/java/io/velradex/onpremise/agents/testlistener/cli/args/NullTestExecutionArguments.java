/*
 * A concrete subclass with no fields of its own; it only forwards both argument groups to its
 * parent.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class NullTestExecutionArguments extends AbstractTestExecutionArguments{

	public NullTestExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments) {
		super(baseArguments, commonArguments);
	}
	
}
