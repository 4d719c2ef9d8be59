/*
 * Collects the JVM vendor, version and name, plus the system properties passed through
 * SLPropertiesFilter, into one AgentStartInfo.JavaEnvInfo. The constructor creates that object,
 * getEmptyData returns it as is, and fillData fills it in place.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class JavaEnvInfoBuilder extends InfoBuilder<AgentStartInfo.JavaEnvInfo> {

	JavaEnvInfoBuilder() {
		data = new AgentStartInfo.JavaEnvInfo();
	}
	
	@Override
	protected AgentStartInfo.JavaEnvInfo getEmptyData() {
		return data;
	}
	
	@Override
	protected void fillData() {
		data.setJavaVendor(JvmEnvInfoCollector.getJavaVendor());
		data.setJavaVersion(JvmEnvInfoCollector.getJavaVersion());
		data.setJvmName(JvmEnvInfoCollector.getJvmName());
		
		// copy all properties selected by the Velradex properties filter
		Map<String, String> propMap = new HashMap<>();
		Properties slProps = SLPropertiesFilter.getAll();
		// stringPropertyNames returns only the entries whose key and value are both strings,
		// defaults included, so any non-string entries are dropped from the copied map.
		for(String key : slProps.stringPropertyNames()) {
			propMap.put(key, slProps.getProperty(key));
		}
		
		data.setSystemProps(propMap);		
	}
}
