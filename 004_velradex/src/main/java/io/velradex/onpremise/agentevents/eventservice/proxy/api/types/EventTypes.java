package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

/**
 * The "type" of the test and build events; the constant names are the JSON values.
 */
public enum EventTypes {
    /**
     * The constant names are the JSON values, so renaming one changes what the server receives.
     */
    testStart, testEnd, buildEnd
}
