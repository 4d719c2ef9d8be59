/*
 * Notifier that does nothing, shared through the single INSTANCE; NotifiersFactory hands it out
 * for unrecognized participant types, so those participants are skipped without error.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

public class NullableTestParticipantNotifier implements ITestParticipantsNotifier {

    // Singleton
    private NullableTestParticipantNotifier() {
    }

    public static NullableTestParticipantNotifier INSTANCE = new NullableTestParticipantNotifier();

    @Override
    public void notifyParticipant(ParticipantInfo participant, String testId) {

    }
}
