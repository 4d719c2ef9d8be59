package io.velradex.onpremise.agents.java.footprints;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import static java.lang.String.format;

/**
 * Reports a failure of a hit reported by instrumented code; a NullPointerException usually means
 * the manager was not initialized in the class loader that loaded the reporting class.
 */
public final class HitExceptionHandler {

    public static void handleHitException(Class<?> reporter, Throwable e, String hitName) {
        // Only a NullPointerException adds the class loader to the message, because that is the
        // case the class comment ties to an uninitialized manager.
        String errMsg = (e instanceof NullPointerException)
                ? format("Failed to report hit for '%s'. It might be due to different class loader; the current class Loader: '%s'",
                        hitName, reporter.getClassLoader())
                : format("Failed to report hit for '%s'", hitName);

        AgentLifeCycle.notifyExceptionInfo(reporter, errMsg, e);
    }

    private HitExceptionHandler() {
    }
}
