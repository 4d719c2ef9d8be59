/*
 * Builds the AgentDescriptor for a test listener run from the parsed command-line arguments. A
 * null argument object or a null argument group leaves the matching descriptor fields null instead
 * of failing.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

public class AgentDescriptorByArgsCreator implements AgentDescriptorCreator {

    private AbstractTestExecutionArguments arguments;

    public AgentDescriptorByArgsCreator(AbstractTestExecutionArguments arguments){
        this.arguments = arguments;
    }

    @Override
    public AgentDescriptor create() {
        String buildSessionId   =   null;
        String labId            =   null;
        String appName          =   null;
        if (arguments != null && arguments.getCommonArguments() != null){
            buildSessionId = arguments.getCommonArguments().getBuildSessionId();
        }
        if (arguments != null && arguments.getBaseArguments() != null){
            appName = arguments.getBaseArguments().getAppName();
        }
        // The lab ID is resolved only when common arguments exist. LabIdResolver receives the
        // build session ID and app name read above, so this step has to come after both, and
        // either may still be null here.
        if (arguments != null && arguments.getCommonArguments() != null){
            labId = LabIdResolver.resolve(buildSessionId, appName, arguments.getCommonArguments().getLabId());
        }
        // Descriptor fields that are not taken from the arguments are passed as null, and the last
        // flag is always false.
        return new AgentDescriptor(AgentType.TestListener, DefaultEnvironmentInfo.getAgentVersion(), appName, null, null,
                buildSessionId, null, labId, false);
    }
}
