/*
 * Callback receiving log lines from before and after a configuration override.
 */
package io.velradex.onpremise.agents.testlistener.config;

import java.util.List;

public interface IConfigurationManagerEvents {

    void onConfigurationOverride(List<String> beforeLog, List<String> afterLog);
}
