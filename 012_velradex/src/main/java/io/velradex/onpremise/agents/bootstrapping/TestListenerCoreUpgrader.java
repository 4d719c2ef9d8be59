package io.velradex.onpremise.agents.bootstrapping;

import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.version.GetVersionResponse;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.version.Version;

import java.util.jar.JarFile;

/**
 * Picks the core agent jar at bootstrap. It uses the recommended version when upgrade is allowed
 * and falls back to the jar embedded in the package otherwise. An embedded jar that cannot be
 * loaded is the one failure that is never swallowed.
 */
public class TestListenerCoreUpgrader extends ComponentUpgrader {
    private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger();

    private final String EMBEDDED_AGENT_JAR = "java-agent-core-";

    public TestListenerCoreUpgrader(UpgradeConfiguration upgradeConfiguration, String packageVersion) {
        super(Component.TEST_LISTENER_CORE_COMPONENT_NAME, "core-agents", UpgradeMode.bootstrap,
                upgradeConfiguration);
        setEmbeddedVersion(packageVersion);
    }

    @Override
    public JarFile resolveRecommendedJar() {
        if (!shouldTryUpgrade()) {
            CONSOLE_LOGGER.info("{} automatic upgrade is disabled", getComponent());
            return fallbackToEmbeddedAgent();
        }
        try {
            return super.getComponentByVersion();
        } catch (EmbeddedAgentNotFoundException e) {
            // Rethrown before the generic catch, because falling back to the embedded jar a second
            // time after it was already missing would fail the same way and hide the real cause.
            throw e;
        } catch (Exception e) {  // in case we can't get the latest version - we'll use the embedded agent
            CONSOLE_LOGGER.warn("Can't get the latest '" + getComponentName() + "' version, using embedded jar. Reason: " + e.getMessage());
            // Any other failure while asking for the recommended version, including a network
            // error, ends in the embedded jar rather than stopping the agent.
            return fallbackToEmbeddedAgent();
        }
    }

    @Override
    protected boolean proceedUpgradeIfVersionAsRecommended() {
        // Always proceeds, so a recommended version equal to the current one still reaches the
        // overload below. That overload then serves the matching embedded jar instead of
        // downloading it.
        return true;
    }

    @Override
    protected JarFile getComponentByVersion(GetVersionResponse upgradeResponse) {
        // Every outcome of this method is a jar or EmbeddedAgentNotFoundException. A null from the
        // download and any exception both lead to the embedded fallback.
        try {
            // try to use the embedded agent if the recommended version is equal to the embedded version
            // to avoid downloading if not needed
            JarFile jarFile = tryGetRecommendedAgentEmbedded(upgradeResponse);
            if (jarFile != null) {
                CONSOLE_LOGGER.info("The '{}'is up to date, no upgrade is needed", getComponentName());
                return jarFile;
            }
            // if recommended version is not equal to the embedded version - try to use it
            jarFile = super.getComponentByVersion(upgradeResponse);  // if failed to download need to fallback to the embedded agent
            if (jarFile != null) {
                return jarFile;
            }
            return fallbackToEmbeddedAgent();
        } catch (Exception e) {
            return fallbackToEmbeddedAgent();
        }
    }


    /**
     * Resets the embedded version from the package manifest, replacing whatever version the
     * constructor received. If the manifest has no Implementation-Version, the jar name ends with
     * "null" and loading is expected to fail.
     */
    protected JarFile fallbackToEmbeddedAgent() {
        // get the version from the package
        String packageVersion = getClass().getPackage().getImplementationVersion();
        setEmbeddedVersion(packageVersion);

        // get the embedded agent
        try {
            return getEmbeddedAgent();
        } catch (Exception e) {
            CONSOLE_LOGGER.debug("Can't get embedded jar for version '" + getEmbeddedVersion() + "'. Reason: " + e.toString());
            // Wrapped so that resolveRecommendedJar can tell a missing embedded jar apart from
            // other failures.
            throw new EmbeddedAgentNotFoundException(e);
        }
    }

    protected JarFile getEmbeddedAgent() throws Exception {
        return EmbeddedJarUtils.loadEmbeddedJar(getEmbeddedJarName(), getUpgradeConfiguration().getFileStorage());
    }


    /**
     * Example: version 1.2.3 gives "java-agent-core-1.2.3", or "ci-java-agent-core-1.2.3" when CI
     * properties are in use.
     */
    protected String getEmbeddedJarName() {
        String embeddedJarName = EMBEDDED_AGENT_JAR + getEmbeddedVersion();
        if (CIProps.useCIProperties()) {
            embeddedJarName = "ci-" + embeddedJarName;
        }
        CONSOLE_LOGGER.info("Using embedded jar '{}', version '{}'", embeddedJarName, getEmbeddedVersion());
        return embeddedJarName;
    }

    // if the recommended version is as the embedded version - use the embedded agent
    // to avoid downloading if not needed
    // return null if it's not the same
    protected JarFile tryGetRecommendedAgentEmbedded(GetVersionResponse upgradeResponse) throws Exception {
        // Versions are compared as Version objects rather than as strings. A version string that
        // cannot be parsed throws, and the caller then takes the embedded fallback.
        Version recommendedVersion = new Version(upgradeResponse.getAgent().getVersion());
        Version checkedVersion = new Version(getEmbeddedVersion());
        if (recommendedVersion.compareTo(checkedVersion) == 0) {
            return getEmbeddedAgent();
        }
        return null;
    }

}
