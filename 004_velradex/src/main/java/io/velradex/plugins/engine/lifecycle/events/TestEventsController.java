/*
 * Queues test events on a TestEventsDispatcher and lets callers flush or stop it. init must run
 * first: it creates the dispatcher from the token, server and proxy of the given exec data. Until
 * then each method is a no-op, because each one checks the initialized flag.
 */
package io.velradex.plugins.engine.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.TestEventServiceHandler;
import io.velradex.onpremise.agentevents.engine.TestEventsDispatcher;
import io.velradex.onpremise.agentevents.engine.TestExecutionInfo;
import io.velradex.onpremise.agentevents.events.testevents.TestEvent;
import io.velradex.plugins.engine.api.PluginExecData;

import lombok.AccessLevel;
import lombok.Getter;

public class TestEventsController {
    @Getter(AccessLevel.PUBLIC)
    private PluginExecData execData;

    @Getter(AccessLevel.PUBLIC)
    private TestEventsDispatcher dispatcher;

    /**
     * Set by init just before the dispatcher is assigned, and not cleared by stop.
     */
    private boolean initialized = false;

    public TestEventsController(PluginExecData execDataGuard) {
        this.execData = execDataGuard;
    }

    public void init(PluginExecData pluginExecData){
        this.initialized = true;
        // Replaces the exec data given to the constructor, so the getter returns this newer value
        // from now on.
        this.execData = pluginExecData;
        dispatcher = new TestEventsDispatcher(new TestEventServiceHandler(pluginExecData.getToken(), pluginExecData.getServer(), pluginExecData.getProxyConfig()));
    }

    public synchronized void sendTestEvent(TestEvent testEvent, TestExecutionInfo testExecutionInfo) {
        if (initialized) {
            getDispatcher().addTestEvent(testEvent, testExecutionInfo);
        }
    }

    public void flushTestEvents() {
        if (initialized) {
            getDispatcher().sendImmedaitely(true);
        }
    }

    public void stop() {
        if (initialized) {
            getDispatcher().stop();
        }
    }

}
