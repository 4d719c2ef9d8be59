/*
 * Periodically fetches the agent's remote configuration and applies any changed properties to the
 * configuration object passed to the constructor, which it changes in place. Each execute call
 * gets a response from a ConfigurationServiceProxy, created on first use if none was set. A
 * response that is non-null and differs from the last applied one is stored, and its properties
 * are passed through SlMapUtils.toFlatMap. Each entry is then written by reflection through a
 * setter. The outcome is logged, reported to AgentLifeCycle, and sent to the registered listeners
 * when at least one property changed.
 */
package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.SlMapUtils;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationResponse;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationServiceProxy;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class RemoteConfigurationHandler<T extends SLAgentConfiguration & SLRemoteConfiguration> extends Procedure {
	private static Logger LOG = LogFactory.getLogger(RemoteConfigurationHandler.class);

	/*Agent configuration data. This is the initial configuration data*/
	@Getter
	private T configurationData;
	
	/*Last applied remote configuration*/
	private ConfigurationResponse lastRemoteConfiguration;

	/*Service proxy that will be used to fetch remote configuration*/
	@Getter
	@Setter
	private ConfigurationServiceProxy<T> configurationServiceProxy;
	
	/*List of listeners to notify on a remote configuration change*/
	@Getter
	@Setter
	private List<ConfigurationListener<T>> listeners = new ArrayList<>();
	
	public RemoteConfigurationHandler(T configurationData) {
		this.configurationData = configurationData;
	}

	@Override public void execute() {
		ConfigurationResponse remoteConfiguration = getRemoteConfiguration();

		// A null response comes back when there is no remote configuration or the request failed,
		// and it is ignored. lastRemoteConfiguration starts as null, so the first non-null
		// response is always applied, and later responses only when equals reports a difference.
		if (remoteConfiguration != null && !remoteConfiguration.equals(lastRemoteConfiguration)) {
			// This is stored before applying, because applyRemoteConfigurationChange reads its
			// properties from this field rather than from a parameter.
			lastRemoteConfiguration = remoteConfiguration;
			applyRemoteConfigurationChange();
		}
	}

	/**
	 * Add a ConfigurationListener to notify when remote configuration is set
	 * @param configurationListener
	 */
	public void addListener(ConfigurationListener<T> configurationListener) {
		listeners.add(configurationListener);
	}
	
	
	protected ConfigurationResponse getRemoteConfiguration() {
		// The proxy is created lazily from the initial configuration unless one was injected
		// through the setter before the first execute.
		if (configurationServiceProxy == null) {
			configurationServiceProxy = new ConfigurationServiceProxy<>(this.configurationData); 
		}
		
		return configurationServiceProxy.sendGetConfigurationRequest();
	}
	
	private void applyRemoteConfigurationChange() {

		Map<String, Object> remoteConfig = lastRemoteConfiguration.getProperties();
		
		Map<String, Object> modifiedProps = new LinkedHashMap<>();
		Map<String, Object> failedModifyProps = new LinkedHashMap<>();
		boolean configEmpty = true;
		
		Map<String, Object> flatRemoteConfig = SlMapUtils.toFlatMap(remoteConfig);
		
		for (Map.Entry<String,Object> configurationItem : flatRemoteConfig.entrySet()) {
			String propertyName = configurationItem.getKey();
			Object value = configurationItem.getValue();
			
			// The boolean result decides the bucket: true records the entry as modified, false as
			// failed, and both keep the flattened key order.
			if (ReflectionUtils.setValueSafeViaSetter(this.configurationData, propertyName, value, false)) {
				modifiedProps.put(propertyName, value);
			}
			else {
				failedModifyProps.put(propertyName, value);
			}
			// This is cleared for any entry, even one that failed, so a response whose properties
			// all fail is still logged and reported.
			configEmpty = false;
		}
		
		
		if (!configEmpty) {
			notifyRemoteConfigurationChanged(modifiedProps, failedModifyProps);
		}
	}


	private void notifyRemoteConfigurationChanged(Map<String, Object> modifiedProps, Map<String, Object> failedModifyProps) {
		
		// Listeners are called only when at least one property was set. For example, with {a=1,
		// b=2} where only b fails, listeners run and the log reads "updated properties: {a=1},
		// failed update properties:{b=2}".
		if(!modifiedProps.isEmpty()) {
			//Inform any interested party
			notifyListeners();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("updated properties: ").append(modifiedProps);
		if (!failedModifyProps.isEmpty()) {
			builder.append(", failed update properties:").append(failedModifyProps);
		}
		
		String msg = "Remote configuration was applied - "+builder.toString();
		LOG.info(msg);
		
		AgentLifeCycle.notifyInfoMsg(msg);
		AgentLifeCycle.notifyConfigurationChange(configurationData);
	}

	private void notifyListeners() {
		for (ConfigurationListener<T> listener: listeners) {
			// cloneIt is called once per listener, and its result is passed instead of
			// configurationData itself.
			@SuppressWarnings("unchecked")
			T cloned = (T) ((SLRemoteConfiguration)configurationData).cloneIt();
			
			listener.onConfigurationChanged(cloned);
		}
		
	}


}
