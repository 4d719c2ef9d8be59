/*
 * Lists agent kinds, each flagged as a plugin agent or not. The flag decides which logger event
 * results go to, and Jackson serializes each constant as its plain name.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import com.fasterxml.jackson.annotation.JsonValue;

public enum AgentType {
	BuildScanner(false),
	TestListener(false),
	ProductionListener(false),
	TaskRunner(false),
	AgentProxyServer(false),
	MavenPlugin(true),
	GradlePlugin(true),
	JenkinsPlugin(true),
	Undefined(false);
	
	private boolean pluginAgent;
	
	private AgentType(boolean pluginAgent) {
		this.pluginAgent = pluginAgent;
	}
	
	public boolean isPluginAgent() { return this.pluginAgent; }
	
	@Override
	@JsonValue
	public String toString() {
		return name();
	}
	
}
