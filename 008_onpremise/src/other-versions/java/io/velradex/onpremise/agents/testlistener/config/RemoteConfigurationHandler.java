/*
 * Polls a remote configuration service and copies any new property values onto the shared
 * ConfigurationData. execute() fetches a response and ignores it when it is null or equal to the
 * last one handled. Otherwise it stores the response and applies each property by reflection. It
 * then logs which properties were updated or failed, raises lifecycle notifications, and, if any
 * property was set, gives each listener its own clone of the configuration.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationResponse;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationServiceProxy;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class handles updating configuration data from remote server
 * 
 */
public class RemoteConfigurationHandler extends Procedure {
	
	private static Logger LOG = LogFactory.getLogger(RemoteConfigurationHandler.class);
	
	// Configuration data that we handle
	private @Getter ConfigurationData configurationData;
	
	// Last configuration that handled
	private ConfigurationResponse lastRemoteConfiguration;
	
	// Proxy to velradex service
	private @Getter@Setter ConfigurationServiceProxy configurationServiceProxy;
	
	private @Getter@Setter List<ConfigurationListener> listeners = new ArrayList<>();
	
	/**
	 * The configuration object is changed in place by later updates, so every holder of the same
	 * reference sees the new values.
	 */
	public RemoteConfigurationHandler(ConfigurationData configurationData){
		this.configurationData = configurationData;
	}

	@Override
	public void execute() {
		ConfigurationResponse remoteConfiguration = getRemoteConfiguration();
		// The last response is stored before it is applied, so properties that fail are not
		// retried until the server returns a different response.
		if(remoteConfiguration != null && !remoteConfiguration.equals(lastRemoteConfiguration)){
			lastRemoteConfiguration = remoteConfiguration;
			applyRemoteConfigurationChange();
		}
	}
	
	public void addListener(ConfigurationListener configurationListener) {
		listeners.add(configurationListener);
	}
		
	protected ConfigurationResponse getRemoteConfiguration(){
		if(configurationServiceProxy == null){
			// The proxy is created lazily on first use unless a setter has already supplied one.
			configurationServiceProxy = new ConfigurationServiceProxy(configurationData);
		}
		
		return configurationServiceProxy.sendGetConfigurationRequest();
	}
	
	private void applyRemoteConfigurationChange(){
					
		Map<String, Object> remoteConfig = lastRemoteConfiguration.getProperties();
		
		List<String> modifiedProps = new ArrayList<>();
		List<String> failedModifyProps = new ArrayList<>();
		
		boolean configEmpty = true;
				
		for(Map.Entry<String, Object> configurationItem : remoteConfig.entrySet()) {
			String propertyName = configurationItem.getKey();
			Object value = configurationItem.getValue();
			// Each property is set on its own; a failure goes to the failed list and does not stop
			// the remaining properties.
			if(ReflectionUtils.setValueSafe(configurationData, propertyName, value)){
				modifiedProps.add(propertyName);
			}
			else {
				failedModifyProps.add(propertyName);				
			}
			configEmpty = false;
		}
		
		// An empty properties map produces no log line and no notifications.
		if(!configEmpty){
			notifyRemoteConfigurationChanged(modifiedProps, failedModifyProps);
		}
	}
	
	private void notifyRemoteConfigurationChanged(List<String> modifiedProps, List<String> failedModifyProps) {
		// Listeners are told only when at least one property changed, while the log line and the
		// lifecycle events still fire when every property failed.
		if(!modifiedProps.isEmpty()) {
			notifyListeners();
		}
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("updated properties: ").append(modifiedProps);
		
		if(!failedModifyProps.isEmpty()) {
			builder.append(", failed update properties:").append(failedModifyProps);
		}
		
		String msg = "Remote configuration was applied - " + builder.toString();
		
		LOG.info(msg);
		AgentLifeCycle.notifyInfoMsg(msg);
		AgentLifeCycle.notifyConfigurationChange(configurationData);
	}
	
	private void notifyListeners() {
		for(ConfigurationListener listener : listeners) {
			// Each listener gets a separate clone of the configuration.
			listener.onConfigurationChanged(configurationData.clone());
		}
	}
}
