package io.velradex.onpremise.agents.commons;

/**
 * The older core's (001) name for infra's UrlBuilder: its callers read the built URL with
 * toString().
 */
public class UrlBuilder extends io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder {

    @Override
    public String toString() {
        return build();
    }
}
