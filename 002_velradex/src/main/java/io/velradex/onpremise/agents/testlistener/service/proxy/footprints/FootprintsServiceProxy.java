/*
 * Sends collected execution footprints to the server as one POST request. submitFootprints first
 * checks the send feature flag and the batch. FootprintsSubmitRequestBuilder then turns the batch
 * into a SubmitFootprintsRequest, which may be written to a numbered zip file and is then posted.
 * Success clears the errors manager, while any failure is logged, stored there and raised as an
 * agent event. Configuration changes replace the configuration this proxy reads its server and
 * flags from.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.logback.JsonLogger;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ExecutionFootprints;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.AgentCoreServiceProxy;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxy extends AgentCoreServiceProxy implements IConfigurationListener {
    private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxy.class);
    /**
     * Numbers the dump files. It starts at 1 and is read with getAndIncrement, so the first dump
     * is footprints-1.zip and the next footprints-2.zip, and concurrent dumps never get the same
     * number.
     */
    private AtomicInteger counter = new AtomicInteger(1);
    private FootprintsSubmitRequestBuilder requestBuilder;

    public FootprintsServiceProxy(ConfigurationData config, ErrorsManager errorsManager) {
        super(config, errorsManager);

        // The builder is given the constructor's configuration and keeps it;
        // onConfigurationChanged below replaces only the proxy's own configuration.
        this.requestBuilder = new FootprintsSubmitRequestBuilder(config);
    }

    /**
     * Returns true when sending is disabled, when the list is null or empty, or when the POST
     * succeeds. It returns false only when building, dumping or posting throws, so true does not
     * mean anything was sent.
     */
    public boolean submitFootprints(List<ExecutionFootprints> queueContents) {
        LOG.debug("Going to send footprints.");
        if (!getConfigurationData().getFeaturesData().isSendFootprints()) {
            LOG.info("submitFootprints. Sending disabled.");
            return true;
        }
        if ((queueContents == null) || (queueContents.size() == 0)) {
            LOG.info("submitFootprints. Nothing to send.");
            return true;
        }

        try {
            String serviceUrl = getUrl();

            // Building happens inside the try, so an error while turning the list into a request
            // is reported the same way as a send failure.
            SubmitFootprintsRequest requestData = requestBuilder.build(queueContents);

            JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents);
            // The dump is written before the POST, so when dumping is enabled a request that the
            // server then rejects is still on disk.
            dumpRequest(requestData);
            getHttpClient().sendPostRequest(serviceUrl, requestData, Void.class);
            LOG.info("[FROM FPS]");
            getErrorsManager().clear();
            return true;
        } catch (Throwable e) {
            LOG.error("Failed while trying to submit footprints. Error:", e);
            getErrorsManager().setLastErrorAsString(e);
            AgentLifeCycle.notifyMsgEvent(AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR, getErrorsManager().getLastErrorAsString());
            return false;
        }
    }

    private String getUrl() {
        return getConfigurationData().getServer() + "/v5/agents/footprints";
    }

    /**
     * Writes the pretty-printed JSON of the request into a zip file under the working directory,
     * and only when the dump flag is on. Any exception is logged and swallowed so a failed dump
     * never stops the submission.
     */
    private void dumpRequest(Object request) {
        if (!getConfigurationData().getFeaturesData().isDumpFootprints()) {
            return;
        }

        try {
            String filename = "footprints-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);
            String json = JsonObjectMapper.toJson(request, true);

            LOG.info("Dumping footprints to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        } catch (Exception e) {
            LOG.error("Failed to dump footprints. Error:", e);
        }
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        setConfigurationData(configuration);
    }

    @Override
    public String getTag() {
        // Short tag for this proxy, matching the FPS prefix in its log lines.
        return "FPS";
    }
}
