package io.velradex.onpremise.agents.infra.http.api;

/** The proxy server that the agents send to instead of the VelraDex server, when one is set. */
public final class ProxyServerUrl {

    private ProxyServerUrl() {
    }

    /** http://host:port from sl.proxyServerHost and sl.proxyServerPort; null when no host is set. */
    public static String get() {
        String host = SLHttpConfiguration.getProxyServerHost();
        if (host == null || host.trim().isEmpty()) {
            return null;
        }
        String url = host.contains("://") ? host.trim() : "http://" + host.trim();
        String port = SLHttpConfiguration.getProxyServerPort();
        return port == null || port.trim().isEmpty() ? url : url + ":" + port.trim();
    }
}
