/*
 * Ends a test execution by passing the build session data and the lab id to the execution proxy's
 * anonymous end call and returning that call's boolean. The session data is null when no build
 * session id was given.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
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
        return getExecutionProxyHandler().endAnonymousExecution(buildSessionData, getModeArguments().getCommonArguments().getLabId());
    }
}
