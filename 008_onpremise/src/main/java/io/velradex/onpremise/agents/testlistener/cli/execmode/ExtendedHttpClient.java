/*
 * HTTP client that collects files or streams as multipart parts and posts them in one request.
 * Parts accumulate in a single builder across calls to the add methods. postMultipart builds the
 * entity from everything added so far, sends it through the inherited sendHttpRequest, and then
 * swaps in a fresh builder so the next upload starts empty.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpPost;
import io.velradex.dependencies.org.apache.hc.core5.http.ContentType;
import io.velradex.dependencies.org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ExtendedHttpClient extends SLApacheHttpClient {

    private MultipartEntityBuilder multipartEntityBuilder = null;

    public ExtendedHttpClient(String token, ProxyInfo proxyInfo) {
        this(token, proxyInfo, MultipartEntityBuilder.create());
    }

    public ExtendedHttpClient(String token, ProxyInfo proxyInfo, MultipartEntityBuilder multipartEntityBuilder){
        super(token, proxyInfo);
        // A null builder is replaced with a new one, so the field is never null after
        // construction.
        this.multipartEntityBuilder = multipartEntityBuilder != null ? multipartEntityBuilder : MultipartEntityBuilder.create();
    }

    public void addFileToMultipartEntity(String filePath) throws FileNotFoundException {
        addFileToMultipartEntity(filePath, ContentType.APPLICATION_JSON);
    }

    private void addFileToMultipartEntity(String filePath, ContentType contentType) throws FileNotFoundException {
        File file = new File(filePath);
        // Every part goes under the same form field name 'file', and the part's file name is the
        // last path segment, so '/tmp/out/report.json' becomes 'report.json'. The stream is opened
        // here, so a missing path throws FileNotFoundException when the part is added rather than
        // when it is posted.
        multipartEntityBuilder.addBinaryBody("file", new FileInputStream(file), contentType, file.getName());
    }

    public void addInputStreamToMultipartEntity(InputStream inputStream, String name) throws FileNotFoundException {
        addInputStreamToMultipartEntity(inputStream, name, ContentType.APPLICATION_JSON);
    }

    public void addInputStreamToMultipartEntity(InputStream inputStream, String name, ContentType contentType) throws FileNotFoundException {
        multipartEntityBuilder.addBinaryBody("file", inputStream, contentType, name);
    }

    public SLHttpResult<Void> postMultipart(String serviceTag, String url) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(multipartEntityBuilder.build());

        // The request wrapper carries the service tag and URL with Void as the result type, while
        // the prepared HttpPost with the multipart entity is what actually goes out.
        SLHttpResult<Void> response = sendHttpRequest(new SLHttpRequest<>(serviceTag, url, Void.class), httpPost, null);
        // Resetting after the send keeps the parts of one upload out of the next one.
        resetMultipartEntity();
        return response;
    }

    private void resetMultipartEntity() {
        multipartEntityBuilder = MultipartEntityBuilder.create();
    }
}
