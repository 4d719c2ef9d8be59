package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.infra.types.ExecutionData;

/**
 * This interface is to be implemented by classes interested in changes in active execution data.
 * After running periodic checks, if active execution was found to be changed, this listener will be called.
 * 
 * 
 */
public interface ActiveExecutionListener {

	/**
	 * Is called if active execution was found by remote background process.
	 * Called even if this is not a new active execution, but one that was not fetched for some reason in the past.
	 * @param executionData - the execution data that was found as active remotely
	 */
	public void onExecutionFound(ExecutionData executionData);
	
	/**
	 * Is called if no active execution was found by remote background process.
	 */
	public void onExecutionNotFound();
}
