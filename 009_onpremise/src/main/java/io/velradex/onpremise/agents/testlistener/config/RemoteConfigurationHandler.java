/*
 * Polls a configuration service and, when the response differs from the last one seen, writes each
 * of its properties onto the shared TestListenerConfiguration by reflection. execute fetches
 * through a ConfigurationServiceProxy created on first use, compares the response with
 * lastRemoteConfiguration, and applies it only when it has changed. Applying records which
 * properties were set and which failed. When at least one property was set, each registered
 * listener gets its own clone, and the outcome is logged and reported through AgentLifeCycle.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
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

public class RemoteConfigurationHandler extends Procedure {

    private static Logger LOG = LogFactory.getLogger(RemoteConfigurationHandler.class);

    /**
     * The one live configuration object; remote values are written into it in place, so every
     * holder of this reference sees them.
     */
    @Getter
    private TestListenerConfiguration configurationData;

    /**
     * The last response applied; it is compared with equals so that an unchanged response is
     * skipped on each later poll.
     */
    private ConfigurationResponse lastRemoteConfiguration;

    @Getter
    @Setter
    private ConfigurationServiceProxy configurationServiceProxy;

    @Getter
    @Setter
    private List<ConfigurationListener<TestListenerConfiguration>> listeners = new ArrayList<>();

    public RemoteConfigurationHandler(TestListenerConfiguration configurationData) {
        this.configurationData = configurationData;
    }

    @Override
    public void execute() {
        ConfigurationResponse remoteConfiguration = getRemoteConfiguration();

        // A null response leaves everything as is. The response is stored before it is applied, so
        // a response whose properties partly fail to apply is not retried until the service
        // returns a different one.
        if (remoteConfiguration != null && !remoteConfiguration.equals(lastRemoteConfiguration)) {
            lastRemoteConfiguration = remoteConfiguration;
            applyRemoteConfigurationChange();
        }
    }

    public void addListener(ConfigurationListener<TestListenerConfiguration> configurationListener) {
        listeners.add(configurationListener);
    }

    /**
     * Creates the proxy from configurationData on first use unless one was injected through the
     * setter; subclasses can override this to supply responses.
     */
    protected ConfigurationResponse getRemoteConfiguration() {
        if (configurationServiceProxy == null) {
            configurationServiceProxy = new ConfigurationServiceProxy(configurationData);
        }

        return configurationServiceProxy.sendGetConfigurationRequest();
    }

    private void applyRemoteConfigurationChange() {
        Map<String, Object> remoteConfig = lastRemoteConfiguration.getProperties();
        List<String> modifiedProps = new ArrayList<>();
        List<String> failedModifyProps = new ArrayList<>();

        // Stays true only when the response holds no properties, in which case nothing is logged
        // or reported.
        boolean configEmpty = true;
        for(Map.Entry<String, Object> configurationItem : remoteConfig.entrySet()) {
            String propertyName = configurationItem.getKey();
            Object value = configurationItem.getValue();

           // setValueSafe reports success as a boolean, so one bad property does not stop the
           // rest; for example {a:1, b:x} where b cannot be set gives modified [a] and failed [b].
           if(ReflectionUtils.setValueSafe(configurationData, propertyName, value)) {
               modifiedProps.add(propertyName);
           }
           else {
               failedModifyProps.add(propertyName);
           }

           configEmpty = false;
        }

        if(!configEmpty) {
            notifyRemoteConfigurationChanged(modifiedProps, failedModifyProps);
        }
    }

    private void notifyRemoteConfigurationChanged(List<String> modifiedProps, List<String> failedModifyProps) {
        // Listeners are skipped when every property failed, but the log and lifecycle notices
        // below still go out.
        if(!modifiedProps.isEmpty()) {
            notifyListeners();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("updated properties: ").append(modifiedProps);
        if(!failedModifyProps.isEmpty()) {
            builder.append(", failed update properties:").append(failedModifyProps);
        }

        // For the example above this reads 'Remote configuration was applied - updated properties:
        // [a], failed update properties:[b]'.
        String msg = "Remote configuration was applied - " + builder.toString();

        LOG.info(msg);
        AgentLifeCycle.notifyInfoMsg(msg);
        AgentLifeCycle.notifyConfigurationChange(configurationData);
    }

    private void notifyListeners() {
        for(ConfigurationListener<TestListenerConfiguration> listener : listeners) {
            // Each listener receives its own clone with fresh featuresData, debugSettings and
            // tiaSettings, so changes it makes to those do not reach configurationData; if cloning
            // fails, clone returns this same object instead.
            listener.onConfigurationChanged(configurationData.clone());
        }
    }

}
