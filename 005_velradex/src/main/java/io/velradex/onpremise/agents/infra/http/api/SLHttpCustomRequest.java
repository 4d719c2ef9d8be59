package io.velradex.onpremise.agents.infra.http.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/** A request for the custom (HttpURLConnection) client: the url, method, token, body and headers. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SLHttpCustomRequest {

    private String url;
    private HttpRequestMethod requestMethod;
    private String token;
    private String requestBody;
    private Map<String, String> httpHeaders;
    private boolean compressRequestBody;

    public enum HttpRequestMethod{
      /**
       * Only these three verbs are modelled; adding one means handling it wherever this enum is
       * switched on.
       */
      GET, POST, HEAD;
    }
}
