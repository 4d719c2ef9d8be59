/*
 * Holds the base and common argument groups shared by the test-execution commands; subclasses add
 * their own values and expose both groups through these getters.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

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
