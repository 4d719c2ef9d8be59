package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;

/**
 * This class does not send events to the server.
 *
 */
public class EventsServiceProxyIdle extends EventsServiceProxy {
    public EventsServiceProxyIdle(ConfigurationData config, ILogger log, JsonClient jsonClient,ErrorsManager errorsManager) {
        super(config, log, jsonClient, errorsManager);
    }

    /**
     * Everything else still runs: metadata, dumping and clearing the errors manager. Only the
     * network post is suppressed, so submitEvents returns true.
     */
    @Override
    protected void sendRequest(JsonRequest<Void> jsonRequest) {
        // do nothing - not sending anything to the server on idle.
    }
}
