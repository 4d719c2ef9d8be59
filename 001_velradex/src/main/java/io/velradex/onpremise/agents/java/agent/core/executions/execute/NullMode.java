/*
 * Fallback mode for unrecognised arguments that always passes validation and then fails when run.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.NullLogger;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.NullBaseArguments;

public class NullMode extends AbstractMode {

	public NullMode(UserMessageHelper userMessageHelper) {
        // Uses the short base constructor with a NullLogger and empty NullBaseArguments, so no
        // client or proxy is set.
        super(userMessageHelper, NullLogger.INSTANCE, new NullBaseArguments());
    }

	@Override
    public boolean isValidConfiguration() {
        return true;
    }
	
    @Override
    public boolean executeMode() {
        userMessageHelper.printError("Unknown failure.");
        return false;
    }

    @Override
    protected String getCommandName() {
        return "unknown-command";
    }

}
