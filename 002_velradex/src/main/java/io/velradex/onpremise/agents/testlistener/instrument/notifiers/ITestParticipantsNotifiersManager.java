/*
 * Contract for starting participant notification and reporting test identifier changes.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

public interface ITestParticipantsNotifiersManager {
    void start();

    void testIdChanged(String oldId, String newId);

}
