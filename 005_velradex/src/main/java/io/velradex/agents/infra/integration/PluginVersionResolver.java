/*
 * Picks the plugin version to use: an explicit version from the plugin configuration wins,
 * otherwise the recommended agent version for the component's archive is requested from a version
 * service reached through the provider. A failed request or an answer without a version ends in an
 * IntegrationException, so resolve never returns null.
 */
package io.velradex.agents.infra.integration;

import io.velradex.agents.infra.integration.exceptions.IntegrationException;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.serviceproxy.version.GetVersionResponse;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class PluginVersionResolver {

  private static final Logger LOG = IntegrationLogger.getLogger();

  private final VersionServiceProvider versionServiceProvider;

  public PluginVersionResolver() {
    this(new VersionServiceProvider());
  }

  public PluginVersionResolver(VersionServiceProvider versionServiceProvider) {
    this.versionServiceProvider = versionServiceProvider;
  }


  public String resolve(String token, VelraDexPluginInfo pluginInfo, Component component) {
    String pluginVersion = pluginInfo.getPluginVersion();
    if (StringUtils.isNotEmpty(pluginVersion)) { // If pluginVersion set explicitly in config.
      return pluginVersion;
    }

    String version = fetchVersion(token, pluginInfo, component);
    if (version == null) {
      String message = String.format("Couldn't resolve gradle-plugin version based on plugin configuration '%s'", pluginInfo);
      throw new IntegrationException(message);
    }

    return version;
  }

  private String fetchVersion(String token, VelraDexPluginInfo pluginInfo, Component component) {
    // The proxy is built from the token and plugin configuration on each lookup.
    VersionServiceProxy versionService = versionServiceProvider.provideProxy(token, pluginInfo);

    GetVersionResponse recommendedVersion = null;
    try {
      recommendedVersion = versionService.getRecommendedVersion(component.getComponentArchive());
    } catch (Exception e) {
      LOG.error("Couldn't get the recommended version from the server. {}", e.toString());
      throw new IntegrationException(e.toString());
    }

    // A missing response or a response without agent data becomes null, which resolve turns into
    // an exception naming the plugin configuration.
    if (recommendedVersion == null || recommendedVersion.getAgent() == null) {
      return null;
    }

    return recommendedVersion.getAgent().getVersion();
  }

}
