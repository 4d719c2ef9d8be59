/*
 * Null-object BaseArguments built from six null constructor arguments, whose customer id, server,
 * proxy, app name and token getters return empty strings.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class NullBaseArguments extends BaseArguments {

	public NullBaseArguments() {
		super(null, null, null, null, null, null);
	}

	@Override
	public String getCustomerId() {
		return "";
	}

	@Override
	public String getServer() {
		return "";
	}

	@Override
	public String getProxy() {
		return "";
	}

	@Override
	public String getAppName() {
		return "";
	}

	@Override
	public String getToken() {
		return "";
	}
	
}
