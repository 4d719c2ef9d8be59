/*
 * Implements the notifiers-manager contract with empty methods, so start and testIdChanged do
 * nothing.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

public class NullableTestParticipantNotifierManager implements ITestParticipantsNotifiersManager {

    @Override
    public void start() {

    }

    @Override
    public void testIdChanged(String oldId, String newId) {
    }

}
