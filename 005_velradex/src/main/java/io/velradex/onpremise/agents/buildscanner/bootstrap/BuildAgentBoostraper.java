/*
 * Decides whether to hand the run over to a separately resolved agent jar and, if one is found,
 * launches it in a child JVM. runRecommendedAgent builds an instance, and the constructor obtains
 * the upgrader from BuildScannerUpgraderFactory. execute then reads the properties file, asks the
 * upgrader for the jar path, has BuildAgentCliBuilder assemble the command line and passes it to
 * JvmUtils. The result is whatever JvmUtils.runNewJvm returns, and false when no jar path is
 * resolved or an exception is thrown.
 */
package io.velradex.onpremise.agents.buildscanner.bootstrap;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.upgrade.BuildScannerUpgraderFactory;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.util.List;

/**
 * Create a ComponentUpgrader, and ask it if there is a recommended jar.
 * If there is, run it in a new Jvm.
 *
 */
public class BuildAgentBoostraper {

    private static Logger LOG = LogFactory.getLogger(BuildAgentBoostraper.class);

    private ComponentUpgrader buildScannerUpgrader;

    private BuildAgentCliBuilder cliBuilder = new BuildAgentCliBuilder();

    /**
     * Upgrade is on by default. Only a set sl.enableUpgrade that does not parse as true turns it
     * off, so an absent property gives true, while "false", "no" or an empty value give false.
     */
    public static boolean isUpgradeEnable() {
        String upgradeEnableProperty = System.getProperty("sl.enableUpgrade");
        if (upgradeEnableProperty != null && !Boolean.parseBoolean(upgradeEnableProperty)) {
            return false;
        } else {
            return true;
        }
    }


    public static boolean runRecommendedAgent(UpgradeConfiguration upgradeConfiguration, String[] appArgs) {
        BuildAgentBoostraper instance = new BuildAgentBoostraper(upgradeConfiguration);
        return instance.execute(appArgs);
    }

    public BuildAgentBoostraper(UpgradeConfiguration upgradeConfiguration) {
        this.buildScannerUpgrader = BuildScannerUpgraderFactory.createBootstrapUpgrader(upgradeConfiguration);
    }

    /**
     * Exceptions from resolution, command building or launch are caught and logged here, so
     * callers get false instead of an exception.
     */
    public boolean execute(String[] appArgs) {

        try {
            String jarPathName = resolveRecommendedJar();
            if (StringUtils.isNotEmpty(jarPathName)) {
                List<String> cliArgs = cliBuilder.execute(appArgs, jarPathName);
                return runNewJvm(cliArgs);
            } else {
                LOG.warn("the recommended jar was not resolved");
            }
        } catch (Exception e) {
            LOG.error("the recommended jar not found, error: ", e.getCause());
        }
        return false;
    }

    /**
     * The properties file is read before the upgrader is queried. A null or empty path from the
     * upgrader makes execute log a warning and return false.
     */
    public String resolveRecommendedJar() throws Exception {
        PropertiesFileReader.tryReadPropertiesFile();
        String recommendedJarLocation = buildScannerUpgrader.resolveRecommendedJarPath();
        return recommendedJarLocation;
    }

    public boolean runNewJvm(List<String> cliCommand) {
        LOG.info("Prepare the recommended version to run ");
        return JvmUtils.runNewJvm(cliCommand);
    }
}
