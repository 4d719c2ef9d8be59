/*
 * Packages the coverage footprints recorded for one test identifier: the method footprints and
 * line footprints taken from two chunks, the two-way thread/test-id maps, and a creation
 * timestamp. The size estimate is the sum of both chunks' estimates and is exposed through getSize
 * for ISizable. Lombok @Data generates the accessors, equals and hashCode.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.commons.datachunks.ISizable;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
public class TestExecutionFootprints implements ISizable
{
	/**
	 * Set in epoch milliseconds whenever an instance is created, by any of the three constructors.
	 */
	private long localTime = System.currentTimeMillis();
	private String testIdentifier;
	/**
	 * Stays 0 after the no-arg and one-arg constructors unless the setter assigns it.
	 */
	private int estimatedSize;
	private List<MethodExecFootprints> methodsFootprints;
	private List<LineExecFootprints> linesFootprints;
	private Map<Long, String> threadIdToTestId;
	private Map<String, Long> testIdToThreadId;

	public TestExecutionFootprints(String testIdentifier)
	{
		this.testIdentifier = testIdentifier;
	}

	public TestExecutionFootprints(String testIdentifier, FootprintsChunk footprintsChunk, LineFootprintsChunk lineFootprintsChunk, Map<Long, String> threadIdToTestId, Map<String, Long> testIdToThreadId)
	{
		this(testIdentifier);
		this.testIdToThreadId = testIdToThreadId;
		this.threadIdToTestId = threadIdToTestId;
		methodsFootprints = footprintsChunk.getFootprints();
		linesFootprints = lineFootprintsChunk.getLineFootprintsList();
		// For example, chunk estimates of 120 and 80 give a size of 200.
		estimatedSize = footprintsChunk.getEstimatedSize() + lineFootprintsChunk.getEstimatedSize();
	}

	@Override
	public int getSize() {
		return estimatedSize;
	}

	/**
	 * Lombok does not generate toString when the class declares one, so this format is what
	 * callers see.
	 */
	public String toString()
	{
		return String.format("FootprintsItem (testIdentifier=%s, localTime=%s, estimatedSize=%s, footprints=%s, lineFootprints=%s, threadIdToTestIdentifier=%s, testIdentifierToThreadId=%s)",
						testIdentifier, localTime, estimatedSize, methodsFootprints, linesFootprints, threadIdToTestId, testIdToThreadId);
	}
}
