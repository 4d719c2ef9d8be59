/*
 * Contract for installing the agent into an application folder; install reports success.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.install;

public interface IInstaller {
	
	public boolean install();
	

}
