/*
 * A notifier whose notifyParticipant ignores its arguments, for use when no participant should be
 * contacted.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

/**
 * Notifier that does nothing.
 */
public class NullableTestParticipantNotifier implements ITestParticipantsNotifier {

    /**
     * The constructor is private, so the shared INSTANCE is the only object created.
     */
    private NullableTestParticipantNotifier() {

    }

    public static NullableTestParticipantNotifier INSTANCE = new NullableTestParticipantNotifier();

    @Override
    public void notifyParticipant(ParticipantInfo participant, String testId) {
        // intentionally does nothing
    }
}
