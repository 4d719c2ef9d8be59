package io.velradex.onpremise.agents.testlistener.core;

/**
 * Listener notified when the test color changes or a thread is removed.
 */
public interface TestColorListener {

    /**
     * Called while the StateTracker lock is held, with either identifier possibly null.
     */
    public void testIdentifierChanged(String oldIdentifier, String newIdentifier);

    public void threadRemoved(long threadId);

}
