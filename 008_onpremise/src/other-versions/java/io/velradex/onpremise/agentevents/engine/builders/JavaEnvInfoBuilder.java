/*
 * Fills the Java environment section with the JVM vendor, version and name, plus the properties
 * returned by SLPropertiesFilter.getAll(). The data object is created in the constructor and
 * filled in place, and getEmptyData returns that same instance.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class JavaEnvInfoBuilder extends InfoBuilder<AgentStartedEvent.AgentStartInfo.JavaEnvInfo> {

  JavaEnvInfoBuilder() {
    data = new AgentStartedEvent.AgentStartInfo.JavaEnvInfo();
  }

  @Override
  protected AgentStartedEvent.AgentStartInfo.JavaEnvInfo getEmptyData() {
    return data;
  }

  @Override
  protected void fillData() {
    data.setJavaVendor(JvmEnvInfoCollector.getJavaVendor());
    data.setJavaVersion(JvmEnvInfoCollector.getJavaVersion());
    data.setJvmName(JvmEnvInfoCollector.getJvmName());

    Map<String, String> propMap = new HashMap<>();

    // stringPropertyNames covers only String keys with String values, and it includes defaults, so
    // entries with non-String keys or values are left out of the map.
    Properties slProps = SLPropertiesFilter.getAll();
    for (String key : slProps.stringPropertyNames()) {
      propMap.put(key, slProps.getProperty(key));
    }
    data.setSystemProps(propMap);
  }
}
