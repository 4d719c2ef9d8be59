package io.velradex.onpremise.agents.testlistener.debug.utils;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;

/**
 * Reports an exception thrown in an instrumented method of the configured namespace, with at most
 * stackTraceSizeLimit frames of its stack trace (0: no limit).
 */
public class ExceptionsNotifier {

    private final int stackTraceSizeLimit;

    public ExceptionsNotifier(int stackTraceSizeLimit) {
        this.stackTraceSizeLimit = stackTraceSizeLimit;
    }

    public void notifyException(Throwable e) {
        // append(e) uses the throwable's toString, so the class name and message come first in the
        // report.
        StringBuilder builder = new StringBuilder("Exception in instrumented code: ").append(e);
        StackTraceElement[] stackTrace = e.getStackTrace();
        // A limit of 0 or below keeps every frame. For example, a limit of 5 with 12 frames prints
        // 5, and a limit of 20 with 12 frames prints 12.
        int frames = stackTraceSizeLimit > 0 ? Math.min(stackTraceSizeLimit, stackTrace.length) : stackTrace.length;
        for (int i = 0; i < frames; i++) {
            builder.append("\n\tat ").append(stackTrace[i]);
        }
        AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.WARNING, builder.toString());
    }
}
