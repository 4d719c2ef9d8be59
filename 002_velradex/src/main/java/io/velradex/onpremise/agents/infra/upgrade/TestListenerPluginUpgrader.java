/*
 * Plugin-mode upgrader for the test listener. It changes only where the temporary jar copy is
 * placed. When an override test listener path is configured, it replaces the file storage
 * location, the choice is logged, and the jar reader is told the path came from the override.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.jar.JarFile;

public class TestListenerPluginUpgrader extends ComponentUpgrader {

    public TestListenerPluginUpgrader(UpgradeConfiguration upgradeConfiguration) {
        super(Component.TEST_LISTENER_COMPONENT_NAME , UpgradeMode.plugin, upgradeConfiguration);
    }

    /**
     * An override counts only when the configured path is both non-null and non-empty.
     */
    private boolean isUseOverride() {
        return !StringUtils.isNullOrEmpty(getUpgradeConfiguration().getOverrideTestListenerPath());
    }

    @Override
    protected JarFile createTmpJarFile(File recommendedAgentFile) {
        String agentPath = getUpgradeConfiguration().getFileStorage();
        boolean isUseOverride = isUseOverride();
        if (isUseOverride) {
            agentPath = getUpgradeConfiguration().getOverrideTestListenerPath();
            getConsoleLog().println("Using overridden path for agent: '" + agentPath + "', componentName: '" + getComponentName() + "'.");
        }
        // The last argument is true exactly when the override path replaced the file storage
        // location.
        return getJarReader().copyJarToTmpJarFile(recommendedAgentFile, getComponentNameDash(), agentPath, isUseOverride);
    }
}
