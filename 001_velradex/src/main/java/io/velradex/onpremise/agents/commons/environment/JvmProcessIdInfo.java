/*
 * Returns the current JVM's process id, resolved once on first use and cached in a lazily created
 * singleton.
 */
package io.velradex.onpremise.agents.commons.environment;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public final class JvmProcessIdInfo {

	private long processId;

	public static long get() {
		long processId = SingletonHolder.getInstance().processId;
		return processId;
	}

	private JvmProcessIdInfo() {
		resolveProcessId();
	}

	private void resolveProcessId() {
		// When the system property sl.tests.fakePid is true, a fixed id replaces the real one.
		if(Boolean.getBoolean("sl.tests.fakePid")) {
			processId = 12345; 
			return;
		}
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		String jvmName = runtimeMXBean.getName();
		// Takes the part of the runtime name before '@'; if that part is not numeric, Long.valueOf
		// throws.
		processId = Long.valueOf(jvmName.split("@")[0]);
	}

	/**
	 * Using initialization on demand singleton pattern [deadlock free]
	 *
	 */
	private static class SingletonHolder {
		static final JvmProcessIdInfo INSTANCE = new JvmProcessIdInfo();

		static JvmProcessIdInfo getInstance() { return INSTANCE; }
	}
}
