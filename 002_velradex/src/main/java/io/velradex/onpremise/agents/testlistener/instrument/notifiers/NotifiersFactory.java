/*
 * Chooses a participant notifier from a type string, building the HTTP notifier with its own new
 * connection.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.client.CustomHttpConnection;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class NotifiersFactory {


    private static Logger LOG = LogFactory.getLogger(NotifiersFactory.class);

    public NotifiersFactory() {
    }

    /**
     * Only the exact, case-sensitive value http gives a real notifier. Any other value, null
     * included, is logged and gets the shared NullableTestParticipantNotifier.INSTANCE.
     */
    public ITestParticipantsNotifier create(String type) {
        if ("http".equals(type)) {
            return createHttpTestParticipantsNotifier();
        }

        LOG.warn("Invalid type for participant: " + type);
        return NullableTestParticipantNotifier.INSTANCE;
    }

    private ITestParticipantsNotifier createHttpTestParticipantsNotifier() {
        CustomHttpConnection httpConnection = new CustomHttpConnection();
        return new HttpTestParticipantsNotifier(httpConnection);
    }
}
