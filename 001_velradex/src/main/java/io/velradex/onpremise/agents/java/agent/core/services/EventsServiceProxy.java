/*
 * Builds a batch of test events into one request and posts it to the events service. submitEvents
 * returns early when sending is disabled or the list is empty. Otherwise it points the JSON client
 * at an endpoint chosen by whether a token is present, and builds the request, which first merges
 * build metadata into executionIdStarted events. It can also dump the request to a zip file, then
 * sends it through the overridable sendRequest. The last error is recorded on failure and cleared
 * on success; onConfigurationChanged swaps the configuration used by later calls.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.java.agent.core.IConfigurationListener;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;
import io.velradex.onpremise.agents.java.agent.core.entities.events.EventTypes;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.SubmitEventsRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsServiceProxy implements IConfigurationListener {

    /**
     * Read afresh on every submission, so a configuration swapped in by onConfigurationChanged
     * applies from the next submitEvents call.
     */
    private ConfigurationData configurationData;

    private ILogger log;

    private JsonClient jsonClient;

    /**
     * Numbers dump files: it starts at 1, so the first dump is events-1.zip and the next
     * events-2.zip; getAndIncrement hands each caller a distinct number.
     */
    private AtomicInteger counter = new AtomicInteger(1);


    private ErrorsManager errorsManager;


    public EventsServiceProxy(ConfigurationData config, ILogger log, JsonClient jsonClient,ErrorsManager errorsManager) {
        this.configurationData = config;
        this.log = log;
        this.jsonClient = jsonClient;
        this.errorsManager =  errorsManager;
    }


    /**
     * The caller's event list is changed in place by updateEventsMetadata before it is attached,
     * so the caller's executionIdStarted events keep the merged metadata afterwards.
     */
    private SubmitEventsRequest createSubmitEventsRequest(List<BaseEvent> events) {
        SubmitEventsRequest request = new SubmitEventsRequest();

        updateEventsMetadata(events);

        request.setEvents(events);
        request.setCustomerId(configurationData.getCustomerId());
        request.setAppName(configurationData.getAppName());
        request.setModuleName(configurationData.getModuleName());
        request.setUniqueModuleId(configurationData.getUniqueModuleId());
        request.setBranch(configurationData.getBranchName());
        request.setBuild(configurationData.getBuildName());

        EnvironmentData environmentData = request.getEnvironment();
        environmentData.setEnvironmentName(configurationData.getEnvironmentName());
        environmentData.setLabId(configurationData.getLabId());
        environmentData.setTestStage(configurationData.getTestStage());
        // This is the error recorded before this submission, so the server sees the previous
        // failure; submitEvents clears it only after a successful send.
        environmentData.setLastError(errorsManager.getLastErrorAsString());

        request.setConfigurationData(configurationData);

        return request;
    }


    // create a Map to hold the meta data (from the meta json file and/or the logs url)
    // and add the meta data to the meta of every executionIdStarted event
    private void updateEventsMetadata(List<BaseEvent> events) {

        String pathToMetaJson = configurationData.getPathToMetaJson();
        // Any exception while reading the file or merging is logged and recorded, and submission
        // still goes ahead, so events not yet updated are sent without metadata.
        try {
            Map<String,Object> buildMetadata = new HashMap<>();
            // A null path skips the file; a missing file only warns, and logsUrl can still be
            // added.
            if (pathToMetaJson != null) {
                File jsonFile = new File(pathToMetaJson);
                if (!jsonFile.exists()) {
                    log.warning("The provided metadata json file does not exist: '{}'",pathToMetaJson);
                }
                else {
                    buildMetadata.putAll(
                        JsonSerializer.deserialize(jsonFile, new HashMap().getClass()));
                }
            }

            // Add the logs url meta only if it is not-empty
            String logsUrl = configurationData.getLogsUrl();
            if (!StringUtils.isNullOrEmpty(logsUrl)) {
                // Put after the file's contents, so it replaces any "logsUrl" key read from the
                // file.
                buildMetadata.put("logsUrl", logsUrl);
            }

            for (BaseEvent event : events) {
                EventTypes eventType = event.getType();

                // Only executionIdStarted events get the meta data
                if (!eventType.equals(EventTypes.executionIdStarted)) {
                    continue;
                }

                Map<String,Object> metaMap = event.getMeta();
                // putAll overwrites keys the event's meta map already holds under the same names.
                metaMap.putAll(buildMetadata);
            }

        } catch (Exception e) {
            log.error("Unable to attach the metadata to the test event execution.");
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }


    /**
     * Returns true when sending is disabled, when there is nothing to send, and after a successful
     * send; it returns false only when the send step in the try block throws. Exceptions from
     * building the request happen before the try and reach the caller.
     */
    public boolean submitEvents(List<BaseEvent> events) {
        if ( ! configurationData.getFeaturesData().isSendTestEvents() ) {
            log.info("submitEvents: Sending events disabled.");
            return true;
        }

        if ((events == null) || (events.size() == 0)) {
            log.info("submitEvents: Nothing to send.");
            return true;
        }

        // A null token leaves the client's token untouched by this call.
        if (configurationData.getToken() != null) {
            jsonClient.setToken(configurationData.getToken());
        }

        // URL and init are redone on each call because the configuration, and with it the token
        // and server, may have changed since the last one.
        String serviceUrl = getServerUrl();
        jsonClient.setServiceUrl(serviceUrl);
        jsonClient.init();

        SubmitEventsRequest request = createSubmitEventsRequest(events);

        JsonRequest<Void> jsonRequest = new JsonRequest<Void>();

        jsonRequest.setRequestObject(request);

        try{
            log.info("[TO ES] - Submitting data. Sending '{}' events", request.getEvents().size());

            dumpRequest(request);

            sendRequest(jsonRequest);

            log.info("[FROM ES] - Done submitting data.");

            errorsManager.clear();

            return true;
        }
        catch (Exception e) {
            log.error("Failed while trying to submit events. Error:", e);
            errorsManager.setLastErrorAsString(e);
            return false;
        }
    }


    /**
     * With a token the v2 path is used, otherwise v1: for a server value S, a token gives
     * "S/v2/agents/events/" and no token gives "S/v1/testevents/".
     */
    private String getServerUrl() {
        if (configurationData.getToken() != null) {
            return configurationData.getServer() + "/v2/agents/events/";
        }

        return configurationData.getServer() + "/v1/testevents/";
    }

    /**
     * Hook for subclasses: EventsServiceProxyIdle overrides it with an empty body, so submitEvents
     * still builds and dumps the request and returns true without posting.
     */
    protected void sendRequest(JsonRequest<Void> jsonRequest) {
        jsonClient.postRequest(jsonRequest);
    }


    /**
     * Writes the pretty-printed JSON into a zip file in the process's working directory; failures
     * are only logged and do not affect the send.
     */
    private void dumpRequest(SubmitEventsRequest request) {
        if ( ! configurationData.getFeaturesData().isDumpEvents() ) {
            return;
        }

        try {
            String filename = "events-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(System.getProperty("user.dir"), filename);
            String json = JsonSerializer.serialize(request, true);
            log.info("Dumping events to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        }
        catch (Exception e) {
            log.error("Failed to dump events. Error:", e);
        }
    }


    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        this.configurationData = configuration;
    }

}
