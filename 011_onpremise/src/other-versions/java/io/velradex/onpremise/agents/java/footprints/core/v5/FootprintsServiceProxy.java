/*
 * Sends collected test footprints to the server's v5 footprints endpoint through the inherited
 * HTTP client and replaces its configuration whenever the configuration changes. submitFootprints
 * returns true early when sending is turned off or nothing is queued. Otherwise it builds the
 * request, logs the footprints, optionally dumps the request to a zip, posts it and reports the
 * outcome to the send monitor.
 */
package io.velradex.onpremise.agents.java.footprints.core.v5;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.core.queues.QueueDataSendMonitor;
import io.velradex.onpremise.agents.java.footprints.proxy.api.AgentCoreServiceProxy;
import io.velradex.onpremise.agents.logback.JsonLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxy extends AgentCoreServiceProxy implements ConfigurationListener {
    private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxy.class);
    /**
     * Numbers the dump files starting at 1, so each dump in a process gets its own file name.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    public FootprintsServiceProxy(ConfigurationData config) {
        super(config);
    }

    public boolean submitFootprints(List<TestExecutionFootprints> queueContents,
                                    QueueDataSendMonitor footprintsSendMonitor) {
        LOG.debug("Going to send footprints.");

        // Both early returns report success without telling the monitor, even though nothing is
        // sent.
        if(!getConfigurationData().isSendFootprints()) {
            LOG.info("submitFootprints. Sending disabled.");

            return true;
        }

        if(queueContents == null || queueContents.size() == 0) {
            LOG.info("submitFootprints. Nothing to send.");

            return true;
        }

        // Any Throwable, including one from building the request or from the monitor's onSuccess,
        // goes to onFailure and makes the method return false.
        try {
            String serviceUrl = buildUrl();
            SubmitFootprintsRequest requestData = FootprintsSubmitRequestBuilder.build(getConfigurationData(), queueContents);
            logFootrpints(queueContents);

            dumpRequest(requestData);
            getHttpClient().sendPostRequest(new SLHttpRequest<Void>(getTag(), serviceUrl, requestData, Void.class));
            // Runs only after the POST returns without throwing.
            footprintsSendMonitor.onSuccess(queueContents);

            return true;

        } catch (Throwable e) {
            footprintsSendMonitor.onFailure(queueContents, e);

            return false;
        }
    }

    private String buildUrl()
    {
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "footprints")
                .build();
    }

    private void logFootrpints(List<TestExecutionFootprints> queueContents) {
        if(isLogFootprints()) {
            Integer chunkSize = getLogFootprintsChunkSize();

            // A value for sl.log.footprintsChunkSize selects the chunked JSON log; without one,
            // the whole list is logged in a single call.
            if(chunkSize != null) {
                JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents, chunkSize);
            }
            else {
                JsonLogger.logAsJson(LOG, Level.INFO, "[TO FPS] footprints", queueContents);
            }
        }
        else {
            LOG.info("Sending {} fooptprinst (set 'sl.log.footprints=true' to log sent data)", queueContents.size());
        }
    }

    private boolean isLogFootprints() {
        return SystemPropertiesHelper.getBoolProperty("sl.log.footprints");
    }

    private Integer getLogFootprintsChunkSize() {
        return SystemPropertiesHelper.getIntObjectProperty("sl.log.footprintsChunkSize");
    }

    private void dumpRequest(Object request)
    {
        if(!getConfigurationData().isDumpFootprints())  return;

        try
        {
            // Example: the third dump in a process is written as footprints-3.zip in the working
            // directory.
            String filename = "footprints-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);
            String json = JsonObjectMapper.toJson(request, true);
            LOG.info("Dumping footprints to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        }
        catch (Exception e)
        {
            // Dump failures are only logged, so they never stop the request from being sent.
            LOG.error("Failed to dump footprints. Error:", e);
        }
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        // Later submissions read the new configuration, so sending and dumping can be turned on or
        // off without a new proxy.
        setConfigurationData(configuration);
    }

    @Override
    public String getTag() {
        // Tag passed into each HTTP request this proxy builds.
        return "FPS";
    }
}
