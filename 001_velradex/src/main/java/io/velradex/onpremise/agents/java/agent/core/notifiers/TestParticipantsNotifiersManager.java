/*
 * start logs the configured participants and registers this object with the StateTracker as a
 * color listener. After that, each identifier change reaches notifyAll, which asks the factory for
 * a notifier matching each participant's type and sends it the new identifier. Null entries are
 * skipped with a warning. One participant's failure is logged and recorded without stopping the
 * rest.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.ITestColorListener;
import io.velradex.onpremise.agents.java.agent.core.StateTracker;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

import java.util.List;

// This class is in charge to listen to events regarding color changes and notify participants according to their types.
// Currently only HTTP notifier is supported
public class TestParticipantsNotifiersManager implements ITestColorListener, ITestParticipantsNotifiersManager {

    private ILogger log;
    private List<ParticipantInfo> participants;
    private StateTracker stateTracker;
    private NotifiersFactory factory;

    public TestParticipantsNotifiersManager(ILogger log, List<ParticipantInfo> participants, StateTracker stateTracker) {
        this.log = log;
        this.participants = participants;
        this.stateTracker = stateTracker;

        this.factory = new NotifiersFactory();
    }


    @Override
    public void start() {
        printTestParticipants();
        // Registration comes after printing, so the list is logged before any change can be
        // delivered; until start runs, this manager receives no changes.
        stateTracker.addTestColorListener(this);
    }

    private void printTestParticipants() {

        if (participants == null || participants.size() == 0) {
            log.info("printTestParticipants - Test participants list is empty.");
            return;
        }
        log.info("printTestParticipants - Found the following participants:");
        for (ParticipantInfo participant : participants) {
            if (participant == null) {
                log.warning("printTestParticipants - Test participants list contained 'null' participant. Skipping it.");
                continue;
            }
            log.info("printTestParticipants - Participant type: {}, id: {}", participant.getType(), participant.getId());
        }
    }

    private void notifyAll(String testId) {

        if (participants == null || participants.size() == 0)
            return;

        for (ParticipantInfo participant : participants) {

            if (participant == null) {
                log.warning("Test participants list contained 'null' participant. Skipping it.");
                continue;
            }
            String notifierType = participant.getType();

            // A new notifier is built for each participant on every change, so an HTTP participant
            // gets a fresh HttpClient each time.
            ITestParticipantsNotifier notifier = factory.create(notifierType);
            // Catching here keeps a participant whose send throws from blocking the participants
            // after it.
            try {
                notifier.notifyParticipant(participant, testId);

            } catch (Exception e) {
                log.error("Failed to send color to test participant {} due to an error.", participant.toString(), e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }

        }

    }

    @Override
    public void testIdentifierChanged(String oldColor, String newColor) {
        // Only the new identifier is sent; the old one is ignored.
        notifyAll(newColor);
    }
}
