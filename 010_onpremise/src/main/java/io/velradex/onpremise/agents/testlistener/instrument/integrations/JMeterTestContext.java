package io.velradex.onpremise.agents.testlistener.instrument.integrations;

/**
 * A running JMeter test plan: its name and execution, when it started and ended, and whether a
 * sample failed.
 */
class JMeterTestContext {
    final String name;
    final String executionId;
    final long startTime;
    long endTime;
    boolean hadFailingSamples;

    JMeterTestContext(String name, String executionId) {
        this.name = name;
        this.executionId = executionId;
        this.startTime = System.currentTimeMillis();
    }
}
