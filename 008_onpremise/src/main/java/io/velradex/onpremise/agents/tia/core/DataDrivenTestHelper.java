package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class DataDrivenTestHelper {
	private static Logger LOG = LogFactory.getLogger(DataDrivenTestHelper.class);

	/**
	 * in case of JUnit data-driven excluded test we need to normalize the method name
	 * by cutting off everything from the first '[' on.
	 * Example: x[2] will be normalized to x
	 */
	public static String normalizeJUnitExcludedMethod(String excludedTest) {
		// Expects a non-null name; a name without '[' comes back unchanged.
		final char dataMarkStart = '[';
    	String normalized = excludedTest;
    	
		// Only the first '[' counts: "x[1][2]" becomes "x", and "[0]" becomes an empty string.
		int dataMarkStartIndex = excludedTest.indexOf(dataMarkStart);   
		if (dataMarkStartIndex > -1) {    		
    		normalized = excludedTest.substring(0, dataMarkStartIndex);
    		LOG.info("excluded JUnit method:'{}' was normalized to:'{}'", excludedTest, normalized);
    	}    	

		return normalized;
	}

}
