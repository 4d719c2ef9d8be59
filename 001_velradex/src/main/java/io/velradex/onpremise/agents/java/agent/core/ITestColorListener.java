/*
 * Callback taking the previous and new test identifier when they change.
 */
package io.velradex.onpremise.agents.java.agent.core;

public interface ITestColorListener 
{
	void testIdentifierChanged(String oldColor, String newColor);    
}
