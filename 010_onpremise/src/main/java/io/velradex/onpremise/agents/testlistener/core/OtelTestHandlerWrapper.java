/*
 * Forwards test start and test end events to an OpenTelemetry test handler that is loaded by
 * reflection from the OpenTelemetry agent's extensions class loader. pushOtelEvent returns at once
 * when the otel flag is off. Otherwise it creates the handler lazily, builds a map of run
 * properties from the configuration, and dispatches by event type. If loading fails, the handler
 * stays null, and each later push tries to load it again before returning.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.opentelemetry.javaagent.bootstrap.AgentInitializer;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.otel.IOtelTestHandler;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;

import java.util.HashMap;
import java.util.Map;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class OtelTestHandlerWrapper {

  private static final Logger LOG = LogFactory.getLogger(OtelTestHandlerWrapper.class);

  public static final String OTEL_TEST_HANDLER_CLASS_FQN = "io.velradex.opentelemetry.OtelTestHandler";

  /**
   * Null until a load succeeds; it is shared by all callers for the life of the class.
   */
  private static IOtelTestHandler otelTestHandler;

  /**
   * A null configuration, or a handler that is already loaded, returns without locking.
   */
  private static void tryInit(TestListenerConfiguration testListenerConfiguration) {
    if (testListenerConfiguration == null) {
      return;
    }
    if (testListenerConfiguration.isOtelEnabled() && otelTestHandler == null) {
      synchronized (OtelTestHandlerWrapper.class) {
        try {
          ClassLoader extensionsClassLoader = AgentInitializer.getExtensionsClassLoader();
          // Passing false defers the class's static initialization until newInstance is called.
          Class<?> testHandlerClass = Class.forName(OTEL_TEST_HANDLER_CLASS_FQN, false, extensionsClassLoader);

          // Any Throwable, such as a missing class, a linkage error or a failed cast to
          // IOtelTestHandler, is caught and logged, leaving the handler null.
          otelTestHandler = (IOtelTestHandler) testHandlerClass.newInstance();
        } catch (Throwable t) {
          LOG.warn("Issue with initialize OtelTestHandler methods", t);
        }
      }
    }
  }

  public static void pushOtelEvent(BaseEvent event, TestListenerConfiguration testListenerConfiguration) {
    if (!testListenerConfiguration.isOtelEnabled()) {
      return;
    }
    tryInit(testListenerConfiguration);
    if (otelTestHandler == null) {
      return;
    }
    // Built anew for each event. Events that are neither start nor end events fall through both
    // checks, and nothing is sent for them.
    Map<String, Object> map = getMapOfTestListenerProperties(testListenerConfiguration);
    if (event instanceof TestStartEvent) {
      pushStartEvent((TestStartEvent) event, map);
    }
    if (event instanceof TestEndEvent) {
      pushEndEvent((TestEndEvent) event, map);
    }
  }

  private static void pushStartEvent(TestStartEvent testStartEvent, Map<String, Object> map) {

    // The test framework is passed as its toString form.
    otelTestHandler.pushTestStartEvent(testStartEvent.getExecutionId(), testStartEvent.getTestName(),
        testStartEvent.getTestFramework().toString(), map);
  }

  private static void pushEndEvent(TestEndEvent testEndEvent, Map<String, Object> map) {
    otelTestHandler.pushTestEndEvent(testEndEvent.getExecutionId(), testEndEvent.getTestName(),
        testEndEvent.getResult(), testEndEvent.getDuration(), map);
  }

  /**
   * Fills six sl.test.* keys from the configuration; a value is stored as null when the
   * configuration returns null, since HashMap allows null values.
   */
  public static Map<String, Object> getMapOfTestListenerProperties(TestListenerConfiguration testListenerConfiguration) {
    Map<String, Object> map = new HashMap<>();
    map.put("sl.test.execution_id", testListenerConfiguration.getTestExecutionId());
    map.put("sl.test.branch_name", testListenerConfiguration.getBranchName());
    map.put("sl.test.app_name", testListenerConfiguration.getAppName());
    map.put("sl.test.stage_name", testListenerConfiguration.getTestStage());
    map.put("sl.test.build_session_id", testListenerConfiguration.getBuildSessionId());
    map.put("sl.test.build_name", testListenerConfiguration.getBuildName());
    return map;
  }
}
