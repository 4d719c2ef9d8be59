/*
 * Collects instrumented methods as "class.method" strings in a synchronized list shared through
 * the enum singleton; notifySummary reports the whole list in one info message, skips it when
 * empty, and keeps duplicates.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum InstrumentationMonitor {
	INSTANCE;

	private List<String>instrumentedMethods = Collections.synchronizedList(new ArrayList<>());

	public void addMethod(String className, String method) {
		instrumentedMethods.add(String.format("%s.%s", className, method));
	}

	public synchronized void notifySummary() {
		if(!instrumentedMethods.isEmpty()) {
			AgentLifeCycle.notifyInfoMsg(String.format("Testing frameworks instrumented methods: %s", instrumentedMethods));
		}
	}

	public void resetForTestsOnly(){
		instrumentedMethods.clear();
	}
}
