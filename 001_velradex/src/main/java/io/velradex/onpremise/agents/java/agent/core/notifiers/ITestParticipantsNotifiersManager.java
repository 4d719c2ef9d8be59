/*
 * Lifecycle of a notification manager: start it, then pass it identifier changes.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

public interface ITestParticipantsNotifiersManager {

    void start();
    void testIdentifierChanged(String oldColor, String newColor);
}
