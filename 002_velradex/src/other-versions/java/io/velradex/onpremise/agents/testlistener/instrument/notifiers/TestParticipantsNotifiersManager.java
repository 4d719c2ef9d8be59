/*
 * Sends each new test identifier out to the configured participants. start logs the participant
 * list and registers this object with the StateTracker as a TestColorListener.
 * testIdentifierChanged sends the new identifier to every non-null participant, using a notifier
 * the factory builds by type for that call. A failure with one participant is logged and recorded
 * and does not stop the rest.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;
import io.velradex.onpremise.agents.testlistener.core.StateTracker;
import io.velradex.onpremise.agents.testlistener.core.TestColorListener;

import java.util.List;

public class TestParticipantsNotifiersManager implements TestColorListener, ITestParticipantsNotifiersManager {

    private static Logger LOG = LogFactory.getLogger(TestParticipantsNotifiersManager.class);

    private List<ParticipantInfo> participants;
    private StateTracker stateTracker;
    private NotifiersFactory factory;


    public TestParticipantsNotifiersManager(List<ParticipantInfo> participants, StateTracker stateTracker) {
        this.participants = participants;
        this.stateTracker = stateTracker;
        // Notifiers are not cached: every identifier change builds a new notifier for each
        // participant, and for http that means a new connection as well.
        factory = new NotifiersFactory();
    }

    public void start() {
        printTestParticipants();
        // This is the only place the manager registers with the tracker, so the tracker has this
        // listener only after start has run.
        stateTracker.addTestColorListener(this);
    }

    private void printTestParticipants() {
        if (participants == null || participants.size() == 0) {
            LOG.info("printTestParticipants - Test participants list is empty.");
            return;
        }
        LOG.info("printTestParticipants - Found the following participants:");
        for (ParticipantInfo participant: participants) {
            if (participant == null) {
                continue;
            }
            LOG.info("printTestParticipants - Participant type: {}, id: {}", participant.getType(), participant.getId());
        }
    }

    private void notifyAll(String testId) {
        // A null or empty participant list means nothing is sent and nothing is logged.
        if (participants == null || participants.size() == 0) {
            return;
        }

        for (ParticipantInfo participant: participants) {
            if (participant == null) {
                LOG.warn("Test participants list contained 'null' participant. Skipping it.");
                continue;
            }
            String notifierType = participant.getType();
            ITestParticipantsNotifier notifier = factory.create(notifierType);
            try {
                notifier.notifyParticipant(participant, testId);
            }
            catch (Exception e) {
                LOG.error("Failed to send color to test participant {} due to an error.", participant.toString(), e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }


    public void testIdentifierChanged(String oldId, String newId) {
        // Only the new identifier is sent; the old one is ignored.
        notifyAll(newId);
    }

    @Override
    public void threadRemoved(long threadId) {

    }
}
