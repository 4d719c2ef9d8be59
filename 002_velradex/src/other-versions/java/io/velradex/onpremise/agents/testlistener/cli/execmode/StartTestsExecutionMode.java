/*
 * Starts a test execution by passing the test stage, the build session data and the lab id to the
 * execution proxy's anonymous start call, returning that call's boolean. The session data is null
 * when no build session id was given.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;

public class StartTestsExecutionMode extends TestExecutionMode<StartTestsExecutionArguments> {

    public StartTestsExecutionMode(StartTestsExecutionArguments modeArguments) {
        super(modeArguments);
    }

    @Override
    protected String getCommandName() {
        return "start";
    }

    @Override
    protected boolean executeRequest() {
        BuildSessionData buildSessionData = getBuildSessionData();
        return getExecutionProxyHandler().startAnonymousExecution(getModeArguments().getTestStage(), buildSessionData, getModeArguments().getCommonArguments().getLabId());
    }
}
