/*
 * Sends a batch of test events to the server as one POST request. submitEvents checks the test
 * events feature flag and the batch. createSubmitEventsRequest wraps the events with customer,
 * app, module, branch, build and environment data from the current configuration, plus the last
 * stored error. dumpRequest may write the request to a numbered zip file before the POST. A
 * success clears the errors manager; a failure is logged, raised as an agent event and stored as
 * the last error.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;
import io.velradex.onpremise.agents.testlistener.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.AgentCoreServiceProxy;
import io.velradex.onpremise.agents.testlistener.utils.EnvironmentData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsServiceProxy extends AgentCoreServiceProxy implements IConfigurationListener {

    private static Logger LOG = LogFactory.getLogger(EventsServiceProxy.class);
    /**
     * Numbers the dump files from 1 with getAndIncrement, so concurrent dumps never get the same
     * name.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    public EventsServiceProxy(ConfigurationData configurationData, ErrorsManager errorsManager) {
        super(configurationData, errorsManager);
    }

    /**
     * Reads every field from getConfigurationData() at call time, so a configuration set by
     * onConfigurationChanged applies to the next request. The last error recorded by an earlier
     * failed send travels in the environment data.
     */
    private SubmitEventsRequest createSubmitEventsRequest(List<BaseEvent> events) {
        SubmitEventsRequest request = new SubmitEventsRequest();

        request.setEvents(events);
        request.setCustomerId(getConfigurationData().getCustomerId());
        request.setAppName(getConfigurationData().getAppName());
        request.setModuleName(getConfigurationData().getModuleName());
        request.setUniqueModuleId(getConfigurationData().getUniqueModuleId());
        request.setBranch(getConfigurationData().getBranchName());
        request.setBuild(getConfigurationData().getBuildName());

        EnvironmentData environmentData = request.getEnvironment();
        environmentData.setEnvironmentName(getConfigurationData().getEnvironmentName());
        environmentData.setLabId(getConfigurationData().getLabId());
        environmentData.setTestStage(getConfigurationData().getTestStage());
        environmentData.setLastError(getErrorsManager().getLastErrorAsString());

        request.setConfigurationData(getConfigurationData());

        return request;
    }

    /**
     * Returns true when sending is disabled, when the list is null or empty, or when the POST
     * succeeds. It returns false only when dumping or posting throws an Exception.
     */
    public boolean submitEvents(List<BaseEvent> events) {
        if (!getConfigurationData().getFeaturesData().isSendTestEvents()) {
            LOG.info("submitEvents: Sending events disabled.");
            return true;
        }

        if ((events == null) || (events.size() == 0)) {
            LOG.info("submitEvents: Nothing to send.");
            return true;
        }

        // The URL and the request are built before the try, so an exception here reaches the
        // caller instead of producing false.
        String serviceUrl = getServerUrl();

        SubmitEventsRequest requestData = createSubmitEventsRequest(events);
        try {
            LOG.info("[TO ES] - Submitting data. Sending '{}' events", requestData.getEvents().size());
            dumpRequest(requestData);
            getHttpClient().sendPostRequest(serviceUrl, requestData, Void.class);
            LOG.info("[FROM ES] - Done submitting data.");
            // Clearing on success resets the error text that createSubmitEventsRequest puts into
            // the next request's environment data.
            getErrorsManager().clear();
            return true;
        } catch (Exception e) {
            LOG.error("Failed while trying to submit events. Error:", e);
            AgentLifeCycle.notifyMsgEvent(AgentEventCode.TEST_EVENTS_SUBMISSION_ERROR, getErrorsManager().getLastErrorAsString());
            getErrorsManager().setLastErrorAsString(e);
            return false;
        }
    }

    private String getServerUrl() {
        return getConfigurationData().getServer() + "/v2/agents/events/";
    }

    /**
     * Writes the pretty-printed JSON request to events-N.zip in the working directory, and only
     * when the dump flag is on. Failures are logged and swallowed so the POST still happens.
     */
    private void dumpRequest(SubmitEventsRequest request) {
        if (!getConfigurationData().getFeaturesData().isDumpEvents()) {
            return;
        }

        try {
            String filename = "events-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);
            String json = JsonObjectMapper.toJson(request, true);

            LOG.info("Dumping events to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        } catch (Exception e) {
            LOG.error("Failed to dump events. Error:", e);
        }
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        // Replaces the configuration that every later URL, flag check and request field reads
        // from.
        setConfigurationData(configuration);
    }

    @Override
    public String getTag() {
        // Short tag for this proxy, matching the ES prefix in its log lines.
        return "ES";
    }
}
