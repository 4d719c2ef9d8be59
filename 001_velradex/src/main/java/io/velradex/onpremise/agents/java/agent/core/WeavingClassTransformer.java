/*
 * Transformer that also reports, by class name, whether it weaves a class.
 */
package io.velradex.onpremise.agents.java.agent.core;

import java.lang.instrument.ClassFileTransformer;

public interface WeavingClassTransformer extends ClassFileTransformer {
	
	public boolean shouldWeave(String className);
}
