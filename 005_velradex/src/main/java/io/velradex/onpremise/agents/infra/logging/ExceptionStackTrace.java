package io.velradex.onpremise.agents.infra.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionStackTrace {

    private ExceptionStackTrace() {
    }

    public static String toString(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
