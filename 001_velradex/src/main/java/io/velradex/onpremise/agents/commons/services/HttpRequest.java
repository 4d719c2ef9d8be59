package io.velradex.onpremise.agents.commons.services;

import lombok.Data;

import java.util.Map;

/**
 * One request for HttpClient; null timeouts and charset take the client's.
 */
@Data
public class HttpRequest {
    private String url;
    private HttpRequestMethods requestMethod;
    private String requestBody;
    private Map<String, String> httpHeaders;
    private Integer readTimeout;
    private Integer connectTimeout;
    private String charset;
    private String token;
    private boolean useProxy;
    private boolean compressRequestBody;

    /**
     * Lombok's isCompressRequestBody is still generated. Both return the same field.
     */
    public boolean getCompressRequestBody() {
        return compressRequestBody;
    }
}
