/*
 * Holds connection and identity settings for a command: customer id, token or token file, server,
 * proxy and app name. Server, customer id and token have setters, so they can be replaced after
 * construction.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class BaseArguments {
    private String customerId;
    private String token;
    private String tokenFile;
    private String server;
    private String proxy;
    private String appName;

    public BaseArguments(String customerId, String token, String tokenFile, String server, String proxy, String appName) {
        this.customerId = customerId;
        this.token = token;
        this.tokenFile = tokenFile;
        this.server = server;
        this.proxy = proxy;
        this.appName = appName;
    }

    /**
     * The shorter form leaves customer id and server null; callers can fill them in later through
     * setCustomerId and setServer.
     */
    public BaseArguments(String token, String tokenfile, String proxy, String appname) {
        this(null, token, tokenfile, null, proxy, appname);
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getServer() {
        return server;
    }

    public String getProxy() {
        return proxy;
    }

    public String getAppName() {
        return appName;
    }

    public void setServer(String server) {
        this.server = server;

    }

    public String getToken() {
        return token;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;

    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenFile() {
        return tokenFile;
    }
}
