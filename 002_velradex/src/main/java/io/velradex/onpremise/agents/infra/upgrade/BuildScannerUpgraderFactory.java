/*
 * Creates ComponentUpgrader instances for the build scanner component, one for each upgrade mode.
 * Both use the three-argument constructor, so their cache sits under the maven-plugin subfolder.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

public final class BuildScannerUpgraderFactory {

    public static ComponentUpgrader createPluginUpgrader(UpgradeConfiguration upgradeConfiguration) {
        return new ComponentUpgrader(Component.BUILD_SCANNER_COMPONENT_NAME, ComponentUpgrader.UpgradeMode.plugin,
                upgradeConfiguration);
    }

    /**
     * Bootstrap mode only upgrades when the configuration enables it and the embedded version is
     * not a SNAPSHOT. It also stops when the running version already matches.
     */
    public static ComponentUpgrader createBootstrapUpgrader(UpgradeConfiguration upgradeConfiguration) {
        return new ComponentUpgrader(Component.BUILD_SCANNER_COMPONENT_NAME, ComponentUpgrader.UpgradeMode.bootstrap,
                upgradeConfiguration);
    }

    /**
     * Throwing here, not just making the constructor private, also blocks creation through
     * reflection.
     */
    private BuildScannerUpgraderFactory() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
