/*
 * Execution mode for the 'end' command. It ends the anonymous test execution for the resolved
 * build session and the lab ID from the common arguments, with null as the last argument, and the
 * execution proxy handler's boolean result becomes the mode's outcome.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionArguments;

public class EndTestsExecutionMode extends TestExecutionMode<EndTestsExecutionArguments> {

    public EndTestsExecutionMode(EndTestsExecutionArguments arguments) {
        super(arguments);
    }

    @Override
    protected String getCommandName() {
        return "end";
    }

    @Override
    protected boolean executeRequest() {
        BuildSessionData buildSessionData = getBuildSessionData();
        return getExecutionProxyHandler().endAnonymousExecution(buildSessionData, getModeArguments().getCommonArguments().getLabId(), null);
    }

}
