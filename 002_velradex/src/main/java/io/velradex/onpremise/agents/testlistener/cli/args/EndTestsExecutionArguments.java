/*
 * Adds nothing to its parent and only passes the base and common argument groups through.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class EndTestsExecutionArguments extends AbstractTestExecutionArguments {

    public EndTestsExecutionArguments(BaseArguments baseArguments, CommonArguments commonArguments) {
        super(baseArguments, commonArguments);
    }
}
