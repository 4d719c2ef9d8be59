/*
 * Posts a footprints packet for one execution to the server and reports the outcome as a boolean.
 * sendFootprints checks the send setting, optionally dumps the packet to a zip file, then posts
 * through the HTTP client's retry call. A status that is not OK, or any thrown error, ends in
 * false, and 4xx statuses and thrown errors also trigger CockpitNotifier calls.
 * onConfigurationChanged replaces the configuration that later calls read for flags, the dump
 * switch and the build session ID.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.proxy.api.AgentCoreServiceProxy;

import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxyHandler extends AgentCoreServiceProxy implements ConfigurationListener {
    private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxyHandler.class);

    /**
     * Numbers dump files from 1 upward; atomic so concurrent dumps get distinct names.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    public FootprintsServiceProxyHandler(ConfigurationData config) {
        super(config);
    }

    public boolean sendFootprints(ExecutionDescriptor execution, FootprintsPacket packet) {
        // With sending disabled the method still returns true, so the packet counts as sent.
        if (!getConfigurationData().isSendFootprints()) {
            LOG.info("submitFootprints. Sending disabled.");
            return true;
        }
        try {
            dumpRequest(packet);

            SLHttpResult<Void> slResult = doPost(execution, packet);
            if (slResult.isStatusCodeOk()) {
                return true;
            }
            // validate if error code 4xx that should notify cockpit.
            int httpStatus = slResult.getStatusCode();
            // Only 4xx results are reported as rejected data; other failed statuses fall through
            // to false with no notification.
            if (httpStatus >= 400 && httpStatus < 500) {
                CockpitNotifier.notifyDataReject(slResult, execution);
            }
        } catch (HttpExceptions.SLHttpException e) {
            CockpitNotifier.notifyDataLoss(execution);
        } catch (Throwable e) {
            CockpitNotifier.notifySubmitError(e, execution);
        }
        return false;
    }

    private SLHttpResult<Void> doPost(ExecutionDescriptor execution, FootprintsPacket packet) {
        String requestUrl = buildUrl(execution);
        SLHttpResult<Void> slResult = getHttpClient().sendRequestRetry(
                new SLHttpRequest<>(getTag(), requestUrl, packet, Void.class, SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM),
                new SLHttpClient.RequestRetry<Void>() {
                    @Override
                    public SLHttpResult<Void> execute(SLHttpRequest<Void> slRequest) {
                        return getHttpClient().sendPostRequest(slRequest);
                    }

                    @Override
                    public boolean isRecoverableError(int httpCode) {
                        // A client error is not treated as recoverable, so no retry is made for
                        // it; every other code follows the default rule.
                        if (httpCode >= 400 && httpCode < 500) {
                            return false;
                        }
                        return super.isRecoverableError(httpCode);
                    }
                }
        );


        return slResult;
    }


    private void dumpRequest(Object request) {
        if (!getConfigurationData().isDumpFootprints()) {
            return;
        }

        try {
            // The third dump writes footprints-3.zip under the working directory, holding the
            // packet as JSON.
            String filename = "footprints-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);
            String json = JsonObjectMapper.toJson(request, true);
            LOG.info("Dumping footprints to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        } catch (Exception e) {
            LOG.error("Failed to dump footprints. Error:", e);
        }
    }

    protected String buildUrl(ExecutionDescriptor execution) {
        // Produces v6/agents/{execution build session}/footprints/{test stage}/{configured build
        // session}, so both the execution's and the configuration's build session IDs appear.
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v6", "agents", execution.getBuildSessionId(), "footprints", execution.getTestStage(), getConfigurationData().getBuildSessionId())
                .build();
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        setConfigurationData(configuration);
    }

    @Override
    public String getTag() {
        return "FPS";
    }
}
