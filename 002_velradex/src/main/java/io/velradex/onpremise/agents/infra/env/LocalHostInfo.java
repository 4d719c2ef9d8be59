/*
 * Resolves the local host name once, on the first get() call, and caches it; if the lookup throws,
 * UNKNOWN_HOST is returned instead.
 */
package io.velradex.onpremise.agents.infra.env;

import java.net.InetAddress;

public final class LocalHostInfo {

    public static final String UNKNOWN_HOST = "unknown-host";
    private String hostName;

    public static String get() {
        return SingletonHolder.getInstance().hostName;
    }

    private LocalHostInfo() {
        resolveHostName();
    }

    private void resolveHostName() {
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e) {
            hostName = UNKNOWN_HOST;
        }
    }

    /**
     * Class initialization of this holder runs the lookup lazily and only once, which the JVM
     * makes thread-safe.
     */
    private static class SingletonHolder {
        final static LocalHostInfo INSTANCE = new LocalHostInfo();

        static LocalHostInfo getInstance() {
            return INSTANCE;
        }
    }
}
