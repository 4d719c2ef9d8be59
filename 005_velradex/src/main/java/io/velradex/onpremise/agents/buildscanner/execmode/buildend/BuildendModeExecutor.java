/*
 * Sends an end-of-build event for the current build session. It combines the customer id from the
 * parsed token with the app, build and branch names from the session data, and the success flag
 * from the arguments. The result of that notification becomes the execution result.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.buildend;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.buildscanner.execmode.BuildModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class BuildendModeExecutor extends BuildModeExecutor<BuildendArguments> {

    private static Logger LOG = LogFactory.getLogger(BuildendModeExecutor.class);

    public BuildendModeExecutor(BuildendArguments arguments) {
        super(arguments);
    }

    @Override
    protected boolean doExecute() {
        LOG.info("Going to send end-of-build ...");

        // getTokenData() must be non-null here, as set by searchAndExtractTokenData or
        // setTokenData, or this throws a NullPointerException. The status carries 0L and null
        // alongside the success flag.
        return AgentLifeCycle.notifyBuildEnd(new EndBuildEventRequest(getTokenData().getCustomerId(),
                getBuildSessionData().getAppName(),
                getBuildSessionData().getBuildName(),
                getBuildSessionData().getBranchName(),
                new EndBuildEventRequest.EventStatus(getArguments().isBuildSuccess(), 0L, null)));
    }

}
