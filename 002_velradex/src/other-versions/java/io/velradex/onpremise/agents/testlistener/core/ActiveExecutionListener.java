/*
 * Callback that receives each yes/no answer on whether the lab has an active execution.
 */
package io.velradex.onpremise.agents.testlistener.core;

public interface ActiveExecutionListener {
    void onExecutionResponse(boolean hasActiveExecution);
}
