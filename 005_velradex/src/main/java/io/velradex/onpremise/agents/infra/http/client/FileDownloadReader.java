/*
 * Keeps one download's response between calls: readFile executes the GET and stores the response,
 * and getStatusCode and getInputSTream read it afterwards, so readFile must run first. A failure
 * raised from BouncyCastle code is retried once with SunEC moved to the top of the JVM's security
 * providers; any other failure propagates to the caller.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpGet;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor;

import java.io.InputStream;

/**
 * Downloads a file with the apache client: a GET without the agent's token (the url is the one
 * the server handed out), configured like the client's other requests.
 */
public class FileDownloadReader implements FileDownloadExecutor.FileReader {

    private final CloseableHttpClient httpClient;
    private final HttpRequestConfigurator requestConfigurator;
    private final SecurityProvidersOrganizer securityProvidersOrganizer;
    /**
     * Null until an execute succeeds; each readFile call replaces it.
     */
    private CloseableHttpResponse response;

    public FileDownloadReader(CloseableHttpClient httpClient, HttpRequestConfigurator requestConfigurator,
                              SecurityProvidersOrganizer securityProvidersOrganizer) {
        this.httpClient = httpClient;
        this.requestConfigurator = requestConfigurator;
        this.securityProvidersOrganizer = securityProvidersOrganizer;
    }

    @Override
    public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {
        HttpGet request = new HttpGet(fromUrl);
        requestConfigurator.configureRequest(request, AuthorizationMode.UNAUTHORIZED);
        try {
            response = httpClient.execute(request);
        } catch (Throwable e) {
            if (!ExceptionMatchers.isBouncyCastleProviderException(e)) {
                throw e;
            }
            // The provider order is JVM-wide state, so the finally block restores it after the
            // retry whether or not that retry throws.
            securityProvidersOrganizer.moveSunECProviderOnTop();
            try {
                response = httpClient.execute(request);
            } finally {
                securityProvidersOrganizer.restoreOriginalOrder();
            }
        }
    }

    @Override
    public int getStatusCode() {
        // With no response, because readFile was not called or failed, the interface's
        // UKNOWN_ERROR value is reported instead of an HTTP code.
        return response == null ? UKNOWN_ERROR : response.getCode();
    }

    @Override
    public InputStream getInputSTream() throws Throwable {
        // Null when there is no response or the response has no body.
        return response == null || response.getEntity() == null ? null : response.getEntity().getContent();
    }
}
