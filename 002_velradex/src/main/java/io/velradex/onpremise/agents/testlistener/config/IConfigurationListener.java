package io.velradex.onpremise.agents.testlistener.config;

/**
 * Implement this interface if you want to know that the configuration was changed.
 */
public interface IConfigurationListener {
  /**
   * Called when the configuration has changed.
   */
  public void onConfigurationChanged(ConfigurationData configData);
}
