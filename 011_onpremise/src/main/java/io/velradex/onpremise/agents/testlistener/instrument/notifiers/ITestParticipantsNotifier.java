/*
 * Contract for sending a test id to one participant.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

public interface ITestParticipantsNotifier {

    /**
     * Header name that carries the test id.
     */
    String SL_HTTP_HEADER = "x-sl-testid";

    void notifyParticipant(ParticipantInfo participant, String testId);
}
