package io.velradex.agents.infra.integration.plugin.model;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * What an integration works on: the workspace of the build and the plugin settings to write.
 */
@Data
@AllArgsConstructor
public class IntegrationParams {
    /**
     * The Lombok constructor takes workspacePath, then pluginInfo, in field order; reordering the
     * fields changes the constructor.
     */
    private String workspacePath;
    private VelraDexPluginInfo pluginInfo;
}
