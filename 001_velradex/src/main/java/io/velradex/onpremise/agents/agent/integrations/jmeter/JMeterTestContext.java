/*
 * Holds per-test state for JMeterListener: names, a start time stamped at construction, an end
 * time set when the execution ends, and a failing-sample flag.
 */
package io.velradex.onpremise.agents.agent.integrations.jmeter;

public class JMeterTestContext {
    public String name;
    public String executionId;

    public long startTime;
    public long endTime;
    public boolean hadFailingSamples;

    public JMeterTestContext(String testName, String executionId) {
        this.executionId = executionId;
        this.name = testName;
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        this.hadFailingSamples = false;
    }
}
