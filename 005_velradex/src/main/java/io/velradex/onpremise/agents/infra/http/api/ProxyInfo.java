/*
 * Parses the proxy string once, in the constructor, into final fields; isEmpty, isAuthorized,
 * getUrl and toString are all derived from the host and user kept there. A malformed string fails
 * construction with IllegalArgumentException, while a null or blank one gives an instance with no
 * host, which counts as no proxy.
 */
package io.velradex.onpremise.agents.infra.http.api;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A proxy given as one string, [protocol://][user:password@]host[:port] (the sl.proxy setting).
 * An empty or null string means no proxy; so does NO_PROXY.
 */
public class ProxyInfo {

    public static final ProxyInfo NO_PROXY = new ProxyInfo(null);

    private static final int DEFAULT_PORT = 80;

    private final String protocol;
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public ProxyInfo(String proxy) {
        URL url = parse(proxy);
        if (url == null) {
            protocol = null;
            host = null;
            // -1 only marks the empty instance; getUrl and toString check isEmpty before the port
            // is used.
            port = -1;
            user = null;
            password = null;
            return;
        }
        protocol = url.getProtocol();
        host = url.getHost();
        port = url.getPort() > 0 ? url.getPort() : (url.getDefaultPort() > 0 ? url.getDefaultPort() : DEFAULT_PORT);
        String userInfo = url.getUserInfo();
        if (userInfo != null && !userInfo.isEmpty()) {
            int colon = userInfo.indexOf(':');
            // Only the first colon splits, so a password may hold colons: "u:p:q" gives user "u"
            // and password "p:q"; with no colon the password is empty.
            user = colon < 0 ? userInfo : userInfo.substring(0, colon);
            password = colon < 0 ? "" : userInfo.substring(colon + 1);
        } else {
            user = null;
            password = null;
        }
    }

    private static URL parse(String proxy) {
        if (proxy == null || proxy.trim().isEmpty()) {
            return null;
        }
        String value = proxy.trim();
        if (!value.contains("://")) {
            value = "http://" + value;
        }
        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid proxy '" + proxy + "'", e);
        }
    }

    public boolean isEmpty() {
        return host == null || host.isEmpty();
    }

    public boolean isAuthorized() {
        return !isEmpty() && user != null && !user.isEmpty();
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public URL getUrl() {
        try {
            // The rebuilt url carries only the protocol, host and port; the user and password are
            // left out.
            return isEmpty() ? null : new URL(protocol, host, port, "");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password never reaches the logs. */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "no proxy";
        }
        return protocol + "://" + (isAuthorized() ? user + ":***@" : "") + host + ":" + port;
    }
}
