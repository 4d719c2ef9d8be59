/*
 * Holds one batch of collected coverage, namely method hits and per-file line hits, together with
 * the interval it was collected over, the execution, the test id and the init/final flags. Lombok
 * generates getters, setters, equality and toString from these fields.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter @EqualsAndHashCode @ToString
public class AddFootprintsRequest {
    Interval collectInterval;
    List<MethodData> methodsHits;
    List<FileLinesHits> linesHits;
    ExecutionDescriptor execution;
    String testId;
    boolean initFootprints;
    /**
     * The constructor leaves this false, so it can only become true through the generated setter.
     */
    boolean finalFootprints;

    public AddFootprintsRequest(Interval collectInterval, List<MethodData> methodsHits, List<FileLinesHits> linesHits, ExecutionDescriptor execution, String testId, boolean initFootprints) {
        this.collectInterval = collectInterval;
        this.methodsHits = methodsHits;
        this.linesHits = linesHits;
        this.execution = execution;
        this.testId = testId;
        this.initFootprints = initFootprints;
    }

    /**
     * Gives counts rather than contents; it throws a NullPointerException if either hit list or
     * execution is null.
     */
    public String toStringShort() {
        return String.format("%s methodsHit, %s linesHits, executionId=%s, testId:%s, initFootprints:%s, finalFootprints:%s",
                methodsHits.size(), linesHits.size(), execution.getExecutionId(), testId, initFootprints, finalFootprints);
    }
}
