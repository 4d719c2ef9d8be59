/*
 * Holds the base command-line values: customer id, token, token file, server, proxy and
 * application name. The full constructor sets all six. The four-argument one leaves customer id
 * and server null, and setters let the customer id, token and server be filled in afterwards.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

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
	 * Shortcut constructor without customer id and server.
	 */
	public BaseArguments(String token, String tokenfile, String proxy, String appname) {
		// Delegates to the full constructor with null customer id and server.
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

	public void setCustomerId(String customerId){
		this.customerId = customerId;
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getTokenFile() {
		return tokenFile;
	}

}
