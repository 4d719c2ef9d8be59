/*
 * Uploads a local file as a raw octet-stream POST to the server's blobs endpoint, addressed by
 * build session and remote file name, with the blob type as a query parameter. Token, server and
 * proxy go to the SLServiceProxy parent, which supplies the server URL and the HTTP client.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.file.Path;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.FileEntity;
import org.slf4j.Logger;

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
        // Values are concatenated as given, without encoding; server S, session bs1, file a.bin
        // and type t give S/v1/agents/blobs/bs1/a.bin?blobType=t.
        String url = getServer() + BLOB_API_URL + "/" + buildSessionId + "/" + remoteFileName + "?blobType=" + blobType;
        LOG.debug("url={}", url);

        SLHttpClient httpClient = getHttpClient();
        FileEntity fileEntity = new FileEntity(filePath.toFile(), ContentType.APPLICATION_OCTET_STREAM);
        // The upload is sent only through an SLApacheHttpClient; with any other client type the
        // method returns without sending or logging.
        if (httpClient instanceof SLApacheHttpClient) {
            SLApacheHttpClient slApacheHttpClient = (SLApacheHttpClient)httpClient;
            slApacheHttpClient.sendPostRequest(new SLHttpRequest<>(getTag(), url, fileEntity, Void.class));
        }
    }

    public void sendBlobData(String buildSessionId, String blobType, Path filePath) {
        // A null path is logged and skipped, because the file name below cannot be derived from
        // it.
        if(filePath == null) {
            LOG.warn("filePath is null, skip handling");
            return;
        }
        // The file's last path element becomes the remote file name.
        sendBlobData(buildSessionId, blobType, filePath, filePath.getFileName().toString());
    }
}
