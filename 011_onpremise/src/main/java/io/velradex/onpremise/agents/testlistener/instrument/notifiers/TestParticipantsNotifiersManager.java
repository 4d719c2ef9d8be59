/*
 * Relays each test id change to every configured test participant. start logs the participant list
 * and registers this object with the TestIdTracker. After that, each testIdChanged callback runs
 * notifyAll with the new id. notifyAll picks a notifier for each participant from a
 * NotifiersFactory, based on the participant's type, and sends it the id. Nothing is sent until
 * start has registered the listener.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;
import io.velradex.onpremise.agents.java.footprints.core.TestIdListener;
import io.velradex.onpremise.agents.java.footprints.core.TestIdTracker;

import java.util.List;

public class TestParticipantsNotifiersManager implements TestIdListener, ITestParticipantsNotifiersManager {

    private static Logger LOG = LogFactory.getLogger(TestParticipantsNotifiersManager.class);

    private List<ParticipantInfo> participants;
    private TestIdTracker testIdTracker;
    private NotifiersFactory factory;

    public TestParticipantsNotifiersManager(List<ParticipantInfo> participants, TestIdTracker testIdTracker) {
        this.participants = participants;
        this.testIdTracker = testIdTracker;
        this.factory = new NotifiersFactory();
    }

    /**
     * Add a listener to the testIdTracker so each change of the testId will be notified to the test participant.
     */
    @Override
    public void start() {
        printTestParticipants();
        testIdTracker.addTestIdListener(this);
    }

    private void printTestParticipants() {
        if (participants != null && participants.size() != 0) {
            LOG.info("printTestParticipants - Found the following participants:");
            for (ParticipantInfo participant : participants) {
                LOG.info("printTestParticipants - Participant type: {}, id: {}",
                        participant.getType(),
                        participant.getId());
            }
        } else {
            LOG.info("printTestParticipants - Test participants list is empty.");
        }
    }

    /**
     * A null or empty list returns at once. Each participant is handled on its own: null entries
     * are skipped, and any exception from sending is logged and recorded with ErrorsManager, so
     * one failing participant does not stop the rest.
     */
    private void notifyAll(String testId) {
        if (participants == null || participants.size() == 0) {
            return;
        }
        for (ParticipantInfo participant : participants) {
            if (participant == null) {
                LOG.warn("Test participants list contained 'null' participant. Skipping it.");
                continue;
            }
            String notifierType = participant.getType();
            // A new notifier is requested from the factory for every participant on every test id
            // change.
            ITestParticipantsNotifier notifier = factory.create(notifierType);

            try {
                notifier.notifyParticipant(participant, testId);
            } catch (Exception e) {
                LOG.error("Failed to send color to test participant {} due to an error.", participant.toString(), e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

    @Override
    public void testIdChanged(String oldColor, String newColor) {
        notifyAll(newColor);
    }

}
