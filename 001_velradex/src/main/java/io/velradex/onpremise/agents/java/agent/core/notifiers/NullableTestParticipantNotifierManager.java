/*
 * Manager whose start and testIdentifierChanged both do nothing, so holding it never leads to a
 * notification.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

public class NullableTestParticipantNotifierManager implements ITestParticipantsNotifiersManager {
    @Override
    public void start() {

    }

    @Override
    public void testIdentifierChanged(String oldColor, String newColor) {

    }
}
