/*
 * Posts footprints packets for one execution to the v6 footprints endpoint of the configured
 * server, retrying failures except 4xx, which give up at once. Any outcome other than success is
 * reported through CockpitNotifier and turned into a false return. When the debug config asks for
 * it, each packet is also dumped as JSON into a numbered zip in the working directory.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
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
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;

import java.util.concurrent.atomic.AtomicInteger;

public class FootprintsServiceProxyHandler extends ServiceProxyCfgListener<ConfigurationData> {

    private static Logger LOG = LogFactory.getLogger(FootprintsServiceProxyHandler.class);
    /**
     * Numbers the dump files from 1 upward; it is atomic so concurrent sends never share a file
     * name.
     */
    private AtomicInteger counter = new AtomicInteger(1);

    public FootprintsServiceProxyHandler(ConfigurationData config) {
        super(config);
    }

    /**
     * This function can block the caller thread until the http POST request will end. The send may take time as the packet
     * can contain large chunks of data.
     *
     * @param execution
     * @param packet
     * @return success
     */
    public boolean sendFootprints(ExecutionDescriptor execution, FootprintsPacket packet) {
        // With sending switched off, nothing is posted and the call returns true, as if the packet
        // had been delivered.
        if (!getConfiguration().isSendFootprints()) {
            LOG.info("submitFootprints. Sending disabled.");
            return true;
        }

        try {
            if(FootprintsDebug.CONFIG.isLogFootprints()) {
                LOG.info(" [FTPS-DBG] sending footprints packet: {}", packet);
            }
            // Dumping runs before the post and swallows its own errors, so a failed dump never
            // stops the send.
            dumpRequest(packet);
            SLHttpResult<Void> slResult = doPost(execution, packet);
            if (slResult.isStatusCodeOk()) {
                return true;
            } else {
                int httpStatus = slResult.getStatusCode();
                // Only 4xx responses are announced as rejections; other non-OK statuses fall
                // through to the false return without a notice here.
                if (httpStatus >= 400 && httpStatus < 500) {
                    CockpitNotifier.notifyDataReject(slResult, execution);
                }
            }
        } catch (HttpExceptions.SLHttpException e) {
            CockpitNotifier.notifySubmitError(e.getResult(), execution);
        } catch (Throwable e) {
            CockpitNotifier.notifySubmitError(e, execution);
        }

        return false;
    }

    private SLHttpResult<Void> doPost(ExecutionDescriptor execution, FootprintsPacket packet) {
        String requestUrl = buildUrl(execution);

        // The packet goes as an octet stream, and the anonymous callback performs the POST and
        // marks which status codes the retry helper may retry.
        SLHttpResult<Void> slResult = getHttpClient().sendRequestRetry(
                new SLHttpRequest<>(getTag(), requestUrl, packet, Void.class,
                        SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM), new SLHttpClient.RequestRetry<Void>() {
            @Override
            public SLHttpResult<Void> execute(SLHttpRequest<Void> slRequest) {
                return getHttpClient().sendPostRequest(slRequest);
            }

            @Override
            public boolean isRecoverableError(int httpCode) {
                // A 4xx means the back-end refused the data itself, so it is treated as not
                // recoverable; other codes follow the inherited rule.
                if(httpCode >= 400 && httpCode < 500){
                    return false;
                }

                return super.isRecoverableError(httpCode);
            }
        });

        return slResult;
    }

    private void dumpRequest(Object request) {
        if(!FootprintsDebug.CONFIG.isDumpFootprints()) {
            return;
        }

        try {
            // Example: the first dump is footprints-1.zip and the next is footprints-2.zip, both
            // under the working directory.
            String filename = "footprints-" + counter.getAndIncrement() + ".zip";
            filename = PathUtils.join(DefaultDirs.WORKING_DIR, filename);

            // The packet is serialized to JSON text, which is then stored inside the zip.
            String json = JsonObjectMapper.toJson(request, true);

            LOG.info("Dumping footprints to '{}'", filename);
            FileAndFolderUtils.writeAllTextToZipFile(json, filename);
        }catch (Exception e) {
            LOG.error("Failed to dump footprints. Error:", e);
        }
    }

    protected String buildUrl(ExecutionDescriptor execution) {
        // Builds host/v6/agents/{execution build session}/footprints/{test stage}/{configured
        // build session id}; the two build session ids come from different sources.
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v6", "agents", execution.getBuildSessionId(),"footprints", execution.getTestStage(), getConfiguration().getBuildSessionId())
                .build();
    }

    @Override
    public String getTag() {
        // This tag is attached to every request this handler sends.
        return "FPS";
    }
}
