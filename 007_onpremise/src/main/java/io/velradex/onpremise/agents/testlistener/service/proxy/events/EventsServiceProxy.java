/*
 * Sends batches of test events to the server's events endpoint with an HTTP POST, wrapping them in
 * a request stamped with the current configuration's identity fields and environment data.
 * submitEvents first checks the feature flag and empty input. It then builds the request, dumps it
 * to a numbered zip in the working directory when dumping is enabled, posts it, and reports the
 * outcome to the caller's send monitor. The counter is shared by every dump made through one
 * instance, so each dump file gets a new number.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.events;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.commons.queues.QueueDataSendMonitor;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.EnvironmentData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsServiceProxy extends ServiceProxyCfgListener<TestListenerConfiguration> {
    private static Logger LOG = LogFactory.getLogger(EventsServiceProxy.class);

    /**
     * Numbers dump files starting at 1. getAndIncrement hands each dump the next value even across
     * threads, so the files come out as events-1.zip, then events-2.zip, and so on.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    public EventsServiceProxy (TestListenerConfiguration configurationData) {
        super (configurationData);
    }

    /**
     * Reads getConfiguration() on each call, so the request reflects the configuration at the
     * moment of submission.
     */
    private SubmitEventsRequest createSubmitEventsRequest (List<BaseEvent> events) {
        SubmitEventsRequest request = new SubmitEventsRequest();
        request.setEvents(events);
        request.setCustomerId(getConfiguration().getCustomerId());
        request.setAppName(getConfiguration().getAppName());
        request.setModuleName(getConfiguration().getModuleName());
        request.setUniqueModuleId(getConfiguration().getModuleName());
        request.setBranch(getConfiguration().getBranchName());
        request.setBuild(getConfiguration().getBuildName());
        request.setTestSelectionStatus(AgentManager.getTestSelectionStatus());

        // Fills in the EnvironmentData instance the request already holds rather than replacing
        // it.
        EnvironmentData environmentData = request.getEnvironment();
        environmentData.setEnvironmentName(getConfiguration().getEnvironmentName());
        environmentData.setLabId(getConfiguration().getLabId());
        environmentData.setTestStage(getConfiguration().getTestStage());

        // The whole configuration object is attached as well, so it is serialized along with the
        // events.
        request.setConfigurationData(getConfiguration());
        return request;
    }

    /**
     * Returns true when the events were posted, and also when there is nothing to do (sending
     * disabled, or a null or empty list), without touching the monitor. It returns false only when
     * the post path throws; the monitor's onFailure then receives the events and the error.
     */
    public boolean submitEvents (List<BaseEvent> events, QueueDataSendMonitor eventsSendMonitor) {
        if (!getConfiguration().getFeaturesData().isSendTestEvents()) {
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

            // The dump happens before the post, so the file exists even if sending fails; dump
            // errors are caught inside dumpRequest and do not stop the send.
            dumpRequest(requestData);
            getHttpClient().sendPostRequest(new SLHttpRequest<>(getTag(), serviceUrl, requestData, Void.class));
            eventsSendMonitor.onSuccess(events);

            LOG.info("[FROM ES] - Done submitting data.");

        } catch (Throwable e) {
            eventsSendMonitor.onFailure(events, e);
            return false;
        }

        return true;
    }

    private String getServerUrl (){
        // Appends a fixed path to getServer(), so a server value S yields S/v2/agents/events/.
        return getServer() + "/v2/agents/events/";
    }

    private void dumpRequest(SubmitEventsRequest request){
        // Nothing is written unless the dumpEvents feature flag is on.
        if (!getConfiguration().getFeaturesData().isDumpEvents()) {
            return;
        }
        try{
            String filename = "events-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);
            String json = JsonObjectMapper.toJson(request, true);
            LOG.info("Dumping events to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        }catch(Exception e){
            LOG.error("Failed to dump events. Error:", e);
        }
    }

    @Override
    public String getTag() {
        return "ES";
    }
}
