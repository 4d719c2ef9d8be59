/*
 * Base arguments built with every field null, whose getters return empty strings instead.
 * getTokenFile is not overridden, so it still returns null.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

public class NullBaseArguments extends BaseArguments {

	public NullBaseArguments() {
		super(null, null, null, null, null,null);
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
