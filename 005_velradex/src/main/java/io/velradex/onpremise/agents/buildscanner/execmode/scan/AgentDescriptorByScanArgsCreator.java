/*
 * Builds the AgentDescriptor that identifies this run to agent events. It combines the fixed
 * BuildScanner type, the jar's version from App, and the application name and build session id
 * from the scan arguments.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.buildscanner.main.App;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentDescriptorCreator;

/**
 * Describes the scanning build scanner to the agent events: its application and build session.
 */
public class AgentDescriptorByScanArgsCreator implements AgentDescriptorCreator {

    private final ScanModeArguments arguments;
    private final boolean sendsPing;

    public AgentDescriptorByScanArgsCreator(ScanModeArguments arguments) {
        // The one-argument form leaves sendsPing false.
        this(arguments, false);
    }

    public AgentDescriptorByScanArgsCreator(ScanModeArguments arguments, boolean sendsPing) {
        this.arguments = arguments;
        this.sendsPing = sendsPing;
    }

    @Override
    public AgentDescriptor create() {
        // The arguments are read at each call, so changes made to the arguments object after
        // construction show in the descriptor.
        return new AgentDescriptor(AgentType.BuildScanner, App.getAppVersion(), arguments.getAppname(),
                arguments.getBuildSessionId(), sendsPing);
    }
}
