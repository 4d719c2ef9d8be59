/*
 * Builds its argument object from the Null argument classes, so getArguments always has a non-null
 * value to return, and overrides the configuration check so it never rejects.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.NullBaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.NullCommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.NullTestExecutionArguments;

/**
 * Fallback mode for unrecognized arguments: execute() stops at the empty token, and executeMode
 * only logs the failure and returns false.
 */
public class NullMode extends AbstractExecutionMode {

    /**
     * Built once in the constructor, so getArguments and the inherited getBaseArguments and
     * getCommonArguments all read from this object.
     */
    private NullTestExecutionArguments arguments;

    public NullMode() {
        super();
        arguments = new NullTestExecutionArguments(new NullBaseArguments(), new NullCommonArguments());
    }

    @Override
    public boolean isValidConfiguration() {
        // Always true, so the base checks on token, tokenFile and server never reject this mode.
        return true;
    }

    @Override
    public boolean executeMode() {
        CONSOLE_LOG.error("Unknown failure.");
        return false;
    }

    @Override
    protected String getCommandName() {
        return "unknown-command";
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return arguments;
    }


    @Override
    protected String getServiceTag() {
        // The empty tag is what initHttpClient passes as the client's scope.
        return "";
    }

}
