/*
 * Returns the JVM's process id, resolved once through a lazily initialized holder; the system
 * property sl.tests.fakePid switches it to TESTS_FAKE_PID.
 */
package io.velradex.onpremise.agents.infra.env;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public final class JvmProcessIdInfo {

	public static long TESTS_FAKE_PID = 12345;

	private long pid = 0;

	public static long get() {

		// The property is checked on every call, so the fake id applies even after the real one
		// was cached.
		if (Boolean.getBoolean("sl.tests.fakePid")) {
			return TESTS_FAKE_PID;
		}
		return SingletonHolder.getInstance().pid;
	}

	private JvmProcessIdInfo() {
		resolveProcessId();
	}

	private void resolveProcessId() {

		if (Boolean.getBoolean("sl.tests.fakePid")) {
			pid = TESTS_FAKE_PID;
			return;
		}

		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		String jvmName = runtimeMXBean.getName();
		// Takes the text before the first '@' of the runtime name; a non-numeric prefix throws
		// NumberFormatException.
		pid = Long.valueOf(jvmName.split("@")[0]);
	}

	private static class SingletonHolder {
		final static JvmProcessIdInfo INSTANCE = new JvmProcessIdInfo();

		static JvmProcessIdInfo getInstance() {
			return INSTANCE;
		}
	}
}
