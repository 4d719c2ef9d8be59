/*
 * Renders a throwable as text through ExceptionsHelper, and returns the literal "null" for a null
 * throwable instead of failing.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.onpremise.agents.commons.ExceptionsHelper;

public final class ExceptionStackTrace {

    private ExceptionStackTrace() {
    }

    public static String toString(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        return new ExceptionsHelper().toString(throwable);
    }
}
