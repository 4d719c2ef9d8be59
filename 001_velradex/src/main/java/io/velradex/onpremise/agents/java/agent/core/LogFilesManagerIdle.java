/*
 * A LogFilesManager whose sendLogs does nothing; it is built with a null configuration, proxy and
 * logger.
 */
package io.velradex.onpremise.agents.java.agent.core;

public class LogFilesManagerIdle extends LogFilesManager
{
	public LogFilesManagerIdle()
	{
		// Do-nothing constructor
		super(null, null, null);
	}

	@Override
	public void sendLogs()
	{
	    // Do-nothing method
	}
}
