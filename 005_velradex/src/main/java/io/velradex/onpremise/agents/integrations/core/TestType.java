/*
 * Test kinds with the string each sends to the API; UNSET sends null.
 */
package io.velradex.onpremise.agents.integrations.core;

public enum TestType {
	UNSET(null), PARAMETRIZED("parametrized");

	private final String typeForApi;
	TestType(String typeForApi) {
		this.typeForApi = typeForApi;
	}

	public String typeForApi() {
		return typeForApi;
	}
}
