/*
 * Runs from inside instrumented TestNG listener constructors through the static
 * modifyTestNgListenerCtor hook. It injects a single TestNGAgentRuntimeConnector into each new
 * listener. The connector is built once, when the eager singleton is created, so every listener
 * shares it and therefore shares one execution id. When cucumber is running, injection is skipped.
 * Otherwise the listener's agentConnector field is set by reflection and then its
 * initAgentConnectorCalls method is invoked. Any failure is reported rather than thrown, so the
 * listener's constructor still completes.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;

public class TestNGWeavingHelper extends EventsDispatcherWrapper {

	private static Logger LOG = LogFactory.getLogger(TestNGWeavingHelper.class);

	/**
	 * Created eagerly when the class is initialized, and its constructor builds the shared
	 * connector at that point.
	 */
	private static final TestNGWeavingHelper INSTANCE = new TestNGWeavingHelper();
	
	private TestNGAgentRuntimeConnector agentConnector;

	private TestNGWeavingHelper() {
		agentConnector = new TestNGAgentRuntimeConnector();
	}
		
	public static TestNGWeavingHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Injects the agent connector into a newly constructed testng listener,
	 * unless cucumber is running.
	 * 
	 * @param testNgListenerObject the constructed listener instance
	 */
	public static void modifyTestNgListenerCtor(Object testNgListenerObject) {
		// The cucumber check comes before any reflection, so a listener built while cucumber runs
		// stays without a connector.
		if(alreadyInstrumentedForCucumber()) {
			return; // will be handled with cucumber
		}
		try {
			// A null argument throws here, inside the try, and ends up reported by the catch
			// below.
			LOG.debug("Invoked 'modifyTestNgListenerCtor' with argument {}", testNgListenerObject.getClass().getName());
			new TestNgListenerWrapper(testNgListenerObject).setAgentConnector(INSTANCE.agentConnector);
			AgentLifeCycle.notifyInfoMsg(String.format("A value of agentConnector was injected into instance of '%s'", testNgListenerObject.getClass().getName()));
		} catch (Throwable e) {
			reportException(TestNGWeavingHelper.class,"Unexpected error in 'modifyTestNgListenerCtor', failed to add agent connector to testng-listener", e);
		}
	}

	private static boolean alreadyInstrumentedForCucumber() {
		return CucumberMonitor.INSTANCE.isCucumberRunning();
	}	

	/**
	 * A wrapper class for testng listener.
	 * 
	 * Assumes that the generated testng listener has a field 'agentConnector'
	 * and a method 'initAgentConnectorCalls'.
	 */
	static class TestNgListenerWrapper extends AbstractObjectWrapper {

		private static final String AGENT_CONNECTOR = "agentConnector";
		private static final String INIT_AGENT_CONNECTOR_CALLS = "initAgentConnectorCalls";
		
		public TestNgListenerWrapper(Object o) {
			super(o);
		}
		
		public void setAgentConnector(Object agentConnector) {
			// The field is assigned before initAgentConnectorCalls is invoked on the next line.
			ReflectionUtils.setFieldSafe(wrappedObject, AGENT_CONNECTOR, agentConnector, true, false);
			invokeObjectMethod(INIT_AGENT_CONNECTOR_CALLS, "failed to init agentConnectorCalls at instance of " + wrappedObject.getClass().getName());
		}
	}

}
