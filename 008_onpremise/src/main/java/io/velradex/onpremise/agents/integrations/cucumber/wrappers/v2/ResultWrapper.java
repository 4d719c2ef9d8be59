/*
 * Maps a Cucumber v2 result object onto TestResult and passes its duration through. It invokes the
 * wrapped object's getStatus and getDuration by name. The status is an enum, and its constant name
 * decides the result.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

public class ResultWrapper extends AbstractObjectWrapper {
    private static final String GET_STATUS = "getStatus";
    private static final String GET_DURATION = "getDuration";

    private static final String PASSED = "PASSED";
    private static final String SKIPPED = "SKIPPED";
    private static final String PENDING = "PENDING";
    private static final String UNDEFINED = "UNDEFINED";
    private static final String AMBIGUOUS = "AMBIGUOUS";
    private static final String FAILED = "FAILED";

    public ResultWrapper(Object wrappedObject) {
        super(wrappedObject);
    }

    public TestResult getTestResult() {
        Enum<?> resultStatus = getResultStatus();
        // The match is on the constant's name, so this code needs no compile-time dependency on
        // the wrapped enum type. Only PASSED and SKIPPED carry over as they are. AMBIGUOUS,
        // PENDING, UNDEFINED, FAILED and any other name give FAILED. A null status throws when
        // name() is called.
        switch (resultStatus.name()) {
            case PASSED:
                return TestResult.PASSED;
            case SKIPPED:
                return TestResult.SKIPPED;
            case FAILED:
            case PENDING:
            case AMBIGUOUS:
            case UNDEFINED:
                return TestResult.FAILED;
            default:
                return TestResult.FAILED;
        }
    }

    public Long getTestDuration() {
        // The invoked value is passed through unchanged. Unlike the v1 ResultWrapper, this method
        // sets no default of 0 for a null duration.
        return (Long) this.invokeObjectMethod(GET_DURATION, buildErrorMsg("duration", "Result"));
    }

    private Enum<?> getResultStatus() {
        return (Enum<?>) this.invokeObjectMethod(GET_STATUS, buildErrorMsg("status", "Result"));
    }

}
