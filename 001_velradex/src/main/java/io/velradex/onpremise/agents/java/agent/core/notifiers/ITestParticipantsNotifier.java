/*
 * Contract for pushing a test identifier to one participant; SL_HTTP_HEADER names the header that
 * carries it over HTTP.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

public interface ITestParticipantsNotifier {

    public static final String SL_HTTP_HEADER = "x-sl-testid";

    void notifyParticipant(ParticipantInfo participant, String testId);
}
