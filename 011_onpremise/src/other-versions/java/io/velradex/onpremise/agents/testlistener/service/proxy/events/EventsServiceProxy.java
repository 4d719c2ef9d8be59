/*
 * Sends batches of test events to the server's agent events endpoint and reports each outcome to a
 * QueueDataSendMonitor. submitEvents first checks the feature flag and whether the batch is empty.
 * It then builds a SubmitEventsRequest from the current ConfigurationData, optionally writes a
 * zipped JSON copy to the working directory, and posts the request. Configuration changes replace
 * the held ConfigurationData, so later batches use the new values.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.core.queues.QueueDataSendMonitor;
import io.velradex.onpremise.agents.java.footprints.proxy.api.AgentCoreServiceProxy;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.EnvironmentData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsServiceProxy extends AgentCoreServiceProxy implements ConfigurationListener {

    private static Logger LOG = LogFactory.getLogger(EventsServiceProxy.class);

    /**
     * The counter starts at 1 and numbers the dump files events-1.zip, events-2.zip and so on.
     * AtomicInteger keeps these numbers distinct when several threads dump at once.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    public EventsServiceProxy(ConfigurationData configurationData) {
        super(configurationData);
    }

    private SubmitEventsRequest createSubmitEventsRequest(List<BaseEvent> events) {
        SubmitEventsRequest request = new SubmitEventsRequest();
        request.setEvents(events);

        request.setCustomerId(getConfigurationData().getCustomerId());
        request.setAppName(getConfigurationData().getAppName());
        request.setModuleName(getConfigurationData().getModuleName());
        request.setUniqueModuleId(getConfigurationData().getModuleName());
        request.setBranch(getConfigurationData().getBranchName());
        request.setBuild(getConfigurationData().getBuildName());
        request.setTestSelectionStatus(AgentManager.getTestSelectionStatus());

        // The environment block is the one the request created in its constructor. It is filled in
        // place rather than replaced.
        EnvironmentData environmentData = request.getEnvironment();
        environmentData.setEnvironmentName(getConfigurationData().getEnvironmentName());
        environmentData.setLabId(getConfigurationData().getLabId());
        environmentData.setTestStage(getConfigurationData().getTestStage());

        request.setConfigurationData(getConfigurationData());

        return request;
    }

    /**
     * Returns true both when sending is disabled and when the list is null or empty, and in those
     * cases the monitor is not called at all. It returns false only after the post throws, in
     * which case onFailure has already been called.
     */
    public boolean submitEvents(List<BaseEvent> events, QueueDataSendMonitor eventsSendMonitor) {
        if (!getConfigurationData().getFeaturesData().isSendTestEvents()) {
            LOG.info("submitEvents: Sending events disabled.");
            return true;
        }

        if (events == null || events.size() == 0) {
            LOG.info("submitEvents: Nothing to send.");
            return true;
        }

        String serviceUrl = getServerUrl();
        SubmitEventsRequest requestData = createSubmitEventsRequest(events);

        try {
            LOG.info("[TO ES] - Submitting data. Sending '{}' events", requestData.getEvents().size());
            // The dump happens before the post, so a copy is written even for batches whose send
            // later fails.
            dumpRequest(requestData);

            // Make post call
            getHttpClient()
                    .sendPostRequest(new SLHttpRequest<>(getTag(), serviceUrl, requestData, Void.class));

            eventsSendMonitor.onSuccess(events);
            LOG.info("[FROM ES] - Done submitting data.");
            return true;
        } catch (Throwable e) {
            eventsSendMonitor.onFailure(events, e);
            return false;
        }
    }

    private String getServerUrl() {
        return getConfigurationData().getServer() + "/v2/agents/events/";
    }


    private void dumpRequest(SubmitEventsRequest request) {
        if (!getConfigurationData().getFeaturesData().isDumpEvents()) {
            return; //no dump
        }

        try {
            // Counter numbers are used even when writing fails, so gaps in the file sequence can
            // appear.
            String filename = "events-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);

            String json = JsonObjectMapper.toJson(request, true);
            LOG.info("Dumping events to '{}'", filename);

            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        } catch (Exception e) {
            // A dump failure is only logged, and the send continues regardless.
            LOG.error("Failed to dump events. Error:", e);
        }
    }


    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        // Replacing the held configuration changes the feature flags, server URL and identifying
        // fields for every request built afterwards.
        setConfigurationData(configuration);
    }

    @Override
    public String getTag() {
        return "ES";
    }
}
