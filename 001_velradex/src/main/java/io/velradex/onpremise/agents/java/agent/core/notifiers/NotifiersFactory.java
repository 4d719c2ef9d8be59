/*
 * Maps a participant type to a notifier. Only the exact string 'http' yields an HTTP notifier,
 * each built with its own newly initialized HttpClient and the factory's logger. Any other type,
 * including null, is logged and gets the shared no-op notifier.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.services.HttpClient;

public class NotifiersFactory {

    ILogger log = createLog("TestParticipantsNotifier");

    public ITestParticipantsNotifier create(String type) {
        if ("http".equals(type)) {
            return createHttpTestParticipantsNotifier();
        }
        log.warning("Invalid type for participant: " + type);
        return NullableTestParticipantNotifier.INSTANCE;
    }

    ILogger createLog(String name) {
        return LogFactory.INSTANCE.getLoggerSafe(name);
    }


    private ITestParticipantsNotifier createHttpTestParticipantsNotifier() {
        HttpClient httpClient = new HttpClient();
        httpClient.init();
        return new HttpTestParticipantsNotifier(log, httpClient);
    }
}
