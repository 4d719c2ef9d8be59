/*
 * Serves as the watchdog's work item. Each execute asks the configuration service for the remote
 * configuration. When the response is non-null and differs from the last one applied, its
 * properties are copied onto the shared ConfigurationData by reflection, one at a time, while
 * recording which names succeeded and which failed. Listeners receive a clone of the updated data
 * only when at least one property was set. Log and lifecycle notifications are sent whenever the
 * response contained any properties.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationResponse;
import io.velradex.onpremise.agents.testlistener.service.proxy.configuration.ConfigurationServiceProxy;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the remote configuration, applies changed properties to the local configuration
 * and notifies the registered listeners.
 */
public class RemoteConfigurationHandler extends Procedure {
    private static Logger LOG = LogFactory.getLogger(RemoteConfigurationHandler.class);

    @Getter
    private ConfigurationData configurationData;

    /**
     * The last response applied; it stays null until the first non-null response, so that first
     * response always counts as a change.
     */
    private ConfigurationResponse lastRemoteConfiguration;

    @Getter
    @Setter
    private ConfigurationServiceProxy configurationServiceProxy;

    @Setter
    @Getter
    private List<ConfigurationListener> listeners = new ArrayList<>();

    public RemoteConfigurationHandler(ConfigurationData configurationData) {
        this.configurationData = configurationData;
    }

    @Override
    public void execute() {
        ConfigurationResponse remoteConfiguration = getRemoteConfiguration();

        // Equality, not identity, decides: a response equal to the previous one is ignored, and a
        // null response leaves both the data and lastRemoteConfiguration untouched.
        if (remoteConfiguration != null && !remoteConfiguration.equals(lastRemoteConfiguration)) {
            this.lastRemoteConfiguration = remoteConfiguration;
            applyRemoteConfigurationChange();
        }
    }

    public void addListener(ConfigurationListener configurationListener) {
        this.listeners.add(configurationListener);
    }

    protected ConfigurationResponse getRemoteConfiguration() {
        // Built lazily from the configuration data it will update, unless one was injected through
        // the setter.
        if (this.configurationServiceProxy == null) {
            this.configurationServiceProxy = new ConfigurationServiceProxy(configurationData);
        }
        return this.configurationServiceProxy.sendGetConfigurationRequest();
    }


    private void applyRemoteConfigurationChange() {
        Map<String, Object> remoteConfig = this.lastRemoteConfiguration.getProperties();

        List<String> modifiedProps = new ArrayList<>();
        List<String> failedModifyProps = new ArrayList<>();
        // Stays true only for an empty property map, in which case nothing is logged or notified.
        boolean configEmpty = true;
        for (Map.Entry<String, Object> configurationItem : remoteConfig.entrySet()) {
            String propertyName = configurationItem.getKey();
            Object value = configurationItem.getValue();
            // A false return marks the name as failed, and the loop goes on with the remaining
            // properties.
            if (ReflectionUtils.setValueSafe(configurationData, propertyName, value)) {
                modifiedProps.add(propertyName);
            } else {
                failedModifyProps.add(propertyName);
            }
            configEmpty = false;
        }
        // Example: for {a:1, b:2} where only a can be set, modified is [a] and failed is [b];
        // listeners are notified, and the log reads "updated properties: [a], failed update
        // properties:[b]".
        if (!configEmpty) {
            notifyRemoteConfigurationChanged(modifiedProps, failedModifyProps);
        }
    }

    private void notifyRemoteConfigurationChanged(List<String> modifiedProps, List<String> failedModifyProps) {
        if (!modifiedProps.isEmpty()) {
            // If every property failed, the listeners are skipped, but the message and lifecycle
            // events below are still sent.
            notifyListeners();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("updated properties: ").append(modifiedProps);
        if (!failedModifyProps.isEmpty()) {
            builder.append(", failed update properties:").append(failedModifyProps);
        }
        String msg = "Remote configuration was applied - " + builder.toString();
        LOG.info(msg);
        AgentLifeCycle.notifyInfoMsg(msg);
        AgentLifeCycle.notifyConfigurationChange(this.configurationData);
    }

    private void notifyListeners() {
        for (ConfigurationListener listener : this.listeners) {
            // Each listener is passed a separate clone instead of the shared instance held by the
            // manager and this handler.
            listener.onConfigurationChanged(this.configurationData.clone());
        }
    }
}
