/*
 * Adds multipart uploads to the base HTTP client. Callers add file or stream parts to a
 * per-instance builder, then postMultipart builds one POST body from every part added since the
 * last post and sends it. Because the builder is shared instance state, parts added by separate
 * callers on one client end up in the same request.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.apache.http.client.methods.HttpPost;
import io.velradex.dependencies.org.apache.http.entity.ContentType;
import io.velradex.dependencies.org.apache.http.entity.mime.MultipartEntityBuilder;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ExtendedHttpClient extends SLApacheHttpClient {

    /**
     * Swapped for a fresh builder after each send that returns without throwing, so parts do not
     * carry over to the next post.
     */
    private MultipartEntityBuilder multipartEntityBuilder = null;

    public ExtendedHttpClient(String token, ProxyInfo proxyInfo, String scope) {
        this(token, proxyInfo, scope, MultipartEntityBuilder.create());
    }

    public ExtendedHttpClient(String token, ProxyInfo proxyInfo, String scope, MultipartEntityBuilder multipartEntityBuilder) {
        super(token, proxyInfo, scope);
        this.multipartEntityBuilder = multipartEntityBuilder;
    }

    public void addFileToMultipartEntity(String filePath) throws FileNotFoundException {
        addFileToMultipartEntity(filePath, ContentType.APPLICATION_JSON);
    }

    private void addFileToMultipartEntity(String filePath, ContentType contentType) throws FileNotFoundException {
        File file = new File(filePath);
        // Every part is named "file" and takes the file's name as its filename; the stream opens
        // here, so a missing file throws FileNotFoundException before anything is added.
        multipartEntityBuilder.addBinaryBody("file", new FileInputStream(file), contentType, file.getName());
    }

    public void addInputStreamToMultipartEntity(InputStream inputStream, String name) throws FileNotFoundException {
        addInputStreamToMultipartEntity(inputStream, name, ContentType.APPLICATION_JSON);
    }

    public void addInputStreamToMultipartEntity(InputStream inputStream, String name, ContentType contentType) throws FileNotFoundException {
        multipartEntityBuilder.addBinaryBody("file", inputStream, contentType, name);
    }

    public SLHttpResult<Void> postMultipart(String url, String proxy, String token) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(multipartEntityBuilder.build());

        // If this call throws, the reset below is skipped and the added parts stay in the builder
        // for the next post.
        SLHttpResult<Void> response = sendHttpRequest(httpPost, Void.class, null);

        resetMultipartEntity();

        return response;
    }

    private void resetMultipartEntity() {
        multipartEntityBuilder = MultipartEntityBuilder.create();
    }

}
