/*
 * Declares one hook that returns the list of test footprints to send.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;

import java.util.List;

public interface FootprintsSendPreprocessor {
   List<TestExecutionFootprints> prepareFootprints();
}
