/*
 * Holds one test's name, execution id, local time and test id, with getters, setters, equals,
 * hashCode and toString generated by Lombok.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import lombok.Data;

@Data
public class TestExecData {
    private String testName;
    private String executionId;
    private long   localTime;
    private String testId;

}
