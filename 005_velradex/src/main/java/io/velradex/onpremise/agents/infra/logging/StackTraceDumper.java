package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.experimental.UtilityClass;

/** A way to show a stack trace of the current thread.
 */
@UtilityClass
public final class StackTraceDumper {
    private static final String STACK_TRACE_MSG_FORMAT = "Going to show a stack trace while {} : {}";

    /** Dump the current thread stack trace to a given log.
     * @param log the log where the stack trace should be written to
     * @param header a header to dump to the log
     */
    public static void dumpStackTraceToLog(Logger log, String header) {
        // The trace is logged at info level.
        log.info(STACK_TRACE_MSG_FORMAT, header, collectStackTrace().toString());
    }

    private static StringWriter collectStackTrace() {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The exception is never thrown; it only captures the current call stack. The first frames
        // shown are collectStackTrace and dumpStackTraceToLog themselves.
        new Exception().printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter;
    }
}
