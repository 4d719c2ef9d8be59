/*
 * Builds Apache Commons CLI option definitions for the six base settings and registers them in a
 * caller's Options set. The constructor creates each Option once, and addBaseOptions then adds
 * those same instances. Each option takes exactly one argument value.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class BaseOptions {
    /**
     * Used only inside the server option's help text; nothing here applies it as a fallback value.
     */
    private static final String DEFAULT_VELRADEX_SERVER = "https://prod-gateway.example/api";
	private Option customerId;
	private Option token;
	private Option tokenfile;
	private Option server;
	private Option proxy;
    private Option appName;
	
	public BaseOptions() {
        initCustomerId();
        initToken();
        initTokenFile();
        initServer();
        initProxy();
        initAppName();
	}

    /**
     * The name given to the builder is also the command-line flag, so this option is written as
     * -customerid followed by its value.
     */
    private void initCustomerId() {
        this.customerId = Option.builder("customerid")
                .desc("Customer Id provided you by Velradex. Should be used if not using token. Case-sensitive.")
                .hasArg().build();
    }
    
    private void initToken() {
        this.token = Option.builder("token")
                .desc("Security token provided you by VelraDex. Should be used if not using customerid.")
                .hasArg().build();
    }

    private void initTokenFile() {
        this.tokenfile = Option.builder("tokenfile")
                .desc("Gets security token provided you by VelraDex from file.")
                .hasArg().build();
    }

    private void initServer() {
        this.server = Option.builder("server")
                .desc("VelraDex Server URL. If not set, the default will be '" + DEFAULT_VELRADEX_SERVER + "'")
                .hasArg().build();
    }

    private void initProxy() {
        this.proxy = Option.builder("proxy")
                .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333').")
                .hasArg().build();
    }

    private void initAppName() {
        this.appName = Option.builder("appname")
                .desc("Application name, case-sensitive.")
                .hasArg().build();
    }

    /**
     * Call this on the Options instance that will be used for parsing, because the parser only
     * recognises flags that were registered there.
     */
    public void addBaseOptions(Options options) {
        options.addOption(this.customerId);
        options.addOption(this.token);
        options.addOption(this.tokenfile);
        options.addOption(this.server);
        options.addOption(this.proxy);
        options.addOption(this.appName);
    }
}
