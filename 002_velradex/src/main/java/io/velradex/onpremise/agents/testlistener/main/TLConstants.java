/*
 * Holds shared string constants for the test listener: the console component tag and short names
 * for its worker threads. The class cannot be instantiated.
 */
package io.velradex.onpremise.agents.testlistener.main;

public final class TLConstants
{
	public static final String APP_MARKER = "Velradex Test Listener";
	public static final String CFG_THREAD = "cfg";
	public static final String FQS_THREAD = "fqs";
	public static final String EQS_THREAD = "eqs";
	public static final String CURRENT_FP_THREAD = "current-fp";
	public static final String TEST_END_THREAD = "te";
	
	private TLConstants()
	{
		// to avoid object creation
	}
}
