/*
 * Execution mode for the 'start' command. It asks the execution proxy handler to start an
 * anonymous test execution for the given test stage, the resolved build session and the lab ID
 * from the common arguments, passing null as the last argument. The handler's boolean result is
 * the mode's outcome.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;

public class StartTestsExecutionMode extends TestExecutionMode<StartTestsExecutionArguments> {

    public StartTestsExecutionMode(StartTestsExecutionArguments arguments) {
        super(arguments);
    }

    @Override
    protected String getCommandName() {
        return "start";
    }

    @Override
    protected boolean executeRequest() {
        BuildSessionData buildSessionData = getBuildSessionData();
        return getExecutionProxyHandler().startAnonymousExecution(getModeArguments().getTestStage(), buildSessionData, getModeArguments().getCommonArguments().getLabId(), null);
    }

}
