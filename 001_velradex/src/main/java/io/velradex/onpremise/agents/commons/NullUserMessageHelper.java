/*
 * Passes an empty string to UserMessageHelper and makes println do nothing.
 */
package io.velradex.onpremise.agents.commons;

public class NullUserMessageHelper extends UserMessageHelper {
	public NullUserMessageHelper() {
		super("");
	}

	@Override
	public void println(String test) {
	}
}
