/*
 * Uploads a local file as an octet-stream POST to the blob endpoint of the configured server,
 * filed under a build session id and a remote file name. The two-argument sendBlobData takes the
 * remote name from the file path and delegates to the four-argument one.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.dependencies.org.apache.hc.core5.http.io.entity.FileEntity;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.file.Path;

public class BlobsServiceProxyHandler extends SLServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(BlobsServiceProxyHandler.class);
    private static final String BLOB_API_URL = "/v1/agents/blobs";

    public BlobsServiceProxyHandler(String token, String server, String proxy) {
        super(token, server, proxy);
    }

    @Override
    public String getTag() {
        return "BLOB";
    }

    public void sendBlobData(String buildSessionId, String blobType, Path filePath, String remoteFileName) {
        String url = getServer() + BLOB_API_URL + "/" + buildSessionId + "/" + remoteFileName + "?blobType=" + blobType;
        LOG.debug("url={}", url);
        SLHttpClient httpClient = getHttpClient();
        FileEntity fileEntity = new FileEntity(filePath.toFile(), ContentType.APPLICATION_OCTET_STREAM);
        // Only an SLApacheHttpClient sends the upload; with any other client type the call returns
        // without sending or logging.
        if (httpClient instanceof SLApacheHttpClient) {
            SLApacheHttpClient slApacheHttpClient = (SLApacheHttpClient) httpClient;
            slApacheHttpClient.sendPostRequest(new SLHttpRequest<>(getTag(), url, fileEntity, Void.class));
        }
    }

    public void sendBlobData(String buildSessionId, String blobType, Path filePath) {
        if (filePath == null) {
            LOG.warn("filePath is null, skip handling");
            return;
        }

        sendBlobData(buildSessionId, blobType, filePath, filePath.getFileName().toString());
    }

}
