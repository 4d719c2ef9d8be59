/*
 * Builds the Apache Commons CLI options for the base arguments: customer id, token, token file,
 * server, proxy and application name, each taking one value. The constructor creates all six
 * Option objects once. addBaseOptions then registers those same objects on whatever Options set
 * the caller passes, so one instance can feed several sets.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class BaseOptions {
	
	/**
	 * Within this class it appears only in the server option's help text; no default value is
	 * applied here.
	 */
	private static final String DEFAULT_VELRADEX_SERVER = "https://api-gateway.example/api";
	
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

	
	private void initCustomerId() {
		this.customerId = Option.builder("customerid")
				.desc("Customer Id provided you by Velradex. Should be used if not using token. Case-sensitive.")
				.hasArg()
				.build();
	}
	
	private void initToken() {
		this.token = Option.builder("token")
				.desc("Security token provided you by VelraDex. Should be used if not using customerid.")
				.hasArg()
				.build();
	}
	
	private void initTokenFile() {
		this.tokenfile = Option.builder("tokenfile")
				.desc("Gets security token provided you by VelraDex from file.")
				.hasArg()
				.build();
	}

	
	private void initServer() {
		this.server = Option.builder("server")
				.desc("VelraDex Server URL. If not set, the default will be '" + DEFAULT_VELRADEX_SERVER + "'")
				.hasArg()
				.build();
	}
	
	private void initProxy() {
		this.proxy = Option.builder("proxy")
				.desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333').")
				.hasArg()
				.build();
	}
	
	private void initAppName() {
		this.appName = Option.builder("appname")
				.desc("Application name, case-sensitive.")
				.hasArg()
				.build();
	}
	
	
	/**
	 * Adds the six options by name; if the given set already holds an option with one of these
	 * names, that option is replaced.
	 */
	public void addBaseOptions(Options options)
	{
		options.addOption(customerId);
		options.addOption(token);
		options.addOption(tokenfile);
		options.addOption(server);
		options.addOption(proxy);
		options.addOption(appName);
	}
}
