/*
 * Process-wide holder of the last error as text, produced by ExceptionsHelper. The holder class
 * builds the single instance on the first getInstance call.
 */
package io.velradex.onpremise.agents.commons;

public class ErrorsManager {

	private String lastErrorAsString;
	private ExceptionsHelper exceptionsHelper;

	private ErrorsManager() {
		this.exceptionsHelper = new ExceptionsHelper();
	}
	
	public static ErrorsManager getInstance() {
		return SingletonHolder.getInstance();
	}

	public void clear() {
		this.lastErrorAsString = null;
	}

	public String getLastErrorAsString() {
		return this.lastErrorAsString;
	}

	public void setLastErrorAsString(Exception lastError) {
		// A null argument leaves the previous error in place; only clear resets it.
		if (lastError != null)
			this.lastErrorAsString	= this.exceptionsHelper.toString(lastError);
	}

	public void setLastErrorAsString(Throwable lastError) {
		if (lastError != null)
			this.lastErrorAsString	= this.exceptionsHelper.toString(lastError);
	}

	// Defer initialization until used
	private static class SingletonHolder {
		static final ErrorsManager INSTANCE = new ErrorsManager();
		static ErrorsManager getInstance() {
			return INSTANCE;
		}
	}
}
