package io.velradex.onpremise.agents.commons;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The older core's (001) face of infra's UrlBuilder: a host that makes no URL is refused with
 * MalformedURLException, and toString() gives the built URL.
 */
public class UrlBuilder {

    private final io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder builder = new io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder();

    public UrlBuilder withHost(String host) throws MalformedURLException {
        builder.withHost(host);
        // The URL is built here only to check the host. A host that makes no URL fails now, not
        // later in toString.
        new URL(builder.build());
        return this;
    }

    public UrlBuilder withPath(String... pathSegments) {
        builder.withPath(pathSegments);
        return this;
    }

    public UrlBuilder withQueryParam(String key, String value) {
        builder.withQueryParam(key, value);
        return this;
    }

    @Override
    public String toString() {
        // Builds on each call, so segments and parameters added after an earlier toString show up.
        return builder.build();
    }
}
