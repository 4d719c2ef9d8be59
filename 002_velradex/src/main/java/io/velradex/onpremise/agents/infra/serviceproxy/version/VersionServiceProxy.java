/*
 * Contract for getting a component's recommended version and downloading an agent file.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

public interface VersionServiceProxy {

	public GetVersionResponse getRecommendedVersion(String componentName);

	boolean downloadAgent(String workspaceLocation, String destFile);
}
