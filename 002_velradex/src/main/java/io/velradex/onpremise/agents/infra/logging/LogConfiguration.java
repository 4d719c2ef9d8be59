/*
 * Holds a console flag and a log level that subclasses can set. An unset console flag falls back
 * to a system property, and forceLevelNotOff turns an unset or OFF level into INFO.
 */
package io.velradex.onpremise.agents.infra.logging;

import lombok.Getter;
import lombok.Setter;

public abstract class LogConfiguration {

	@Getter
	@Setter
	private Boolean appendToConsole = null;

	@Getter
	@Setter
	private Level logLevel = null;

	protected void forceLevelNotOff() {
		if(logLevel==null || Level.OFF == logLevel){
			// an unset or OFF level falls back to INFO
			setLogLevel(Level.INFO);
		}
	}

	public boolean isAppendToConsole() {
		// A null flag defers to the sl.log.toConsole system property, and a missing property
		// parses as false.
		return appendToConsole !=null
				?appendToConsole
				: Boolean.parseBoolean(System.getProperty("sl.log.toConsole"));
	}

	@Override
	public String toString() {
		return String.format("appendToConsole=%s, logLevel=%s", isAppendToConsole(), logLevel.getName());
	}
}
