/*
 * Finds the build scanner and test listener jars and stores their paths in the execution data, and
 * the procedure succeeds only when both are found. init creates the two upgraders once from an
 * upgrade configuration, and the setters that Lombok generates let callers set them in advance.
 * Each jar path is resolved the same way: no configured path means the upgrader's recommended jar,
 * an absolute path must point to an existing file, and a relative path is looked up through the
 * goal. When a lookup fails, setFailure is called and its return value is handed back as the path,
 * which the callers treat as unresolved when it is null or empty.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfigurationMapper;
import io.velradex.onpremise.agents.infra.upgrade.BuildScannerUpgraderFactory;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.upgrade.TestListenerPluginUpgrader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Data;

/**
 * Verifies that the jars of Build Scanner and TestListener are available.
 */
@Data
public class InitAgentsLocationProc extends PluginGoalProc {

    private ComponentUpgrader bldScannerUpgrader;
	private ComponentUpgrader tstListnrUpgrader;

	public InitAgentsLocationProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public void execute() {

		init();

		// Short-circuits: if the scanner path fails, the test listener path is never resolved and
		// setSuccess is skipped.
		if (!resolveBldScanrPath() || !resolveTstLisnrPath()) {
			return;
		}
		
		setSuccess();
	}

	@Override
	public String getName() {
		return "GetAgentsLocation";
	}

	protected void init() {
		// If either upgrader is already set, init treats them as initialized and creates neither.
		if (this.bldScannerUpgrader != null || this.tstListnrUpgrader != null) {
			return;
		}

		UpgradeConfiguration upgradeConfiguration = createUpgradeConfiguration();
		this.bldScannerUpgrader = BuildScannerUpgraderFactory.createPluginUpgrader(upgradeConfiguration);
		this.tstListnrUpgrader = new TestListenerPluginUpgrader(upgradeConfiguration);

	}

	private boolean resolveBldScanrPath() {
		String tempPath = resolveAgentJarPath(getGeneralParams().getBuildScannerJar(), bldScannerUpgrader);
		if (StringUtils.isNotEmpty(tempPath)) {
			getExecData().setBldScanrLocation(tempPath);
			return true;
		} else {
			setFailure("Failed to resolve path to the build scanner. Velradex is disabled.");
			return false;
		}
	}

	private boolean resolveTstLisnrPath() {
		String tempPath =  resolveAgentJarPath(getGeneralParams().getTestListenerJar(),  tstListnrUpgrader);
		if (StringUtils.isNotEmpty(tempPath)) {
			getExecData().setTstLisnrLocation(tempPath);
			return true;
		} else {
			setFailure("Failed to resolve path to the test listener. Velradex is disabled.");
			return false;
		}
	}

	private String resolveAgentJarPath(String jarPath, ComponentUpgrader upgrader) {
		if (StringUtils.isNullOrEmpty(jarPath)) {
			return resolveRecommendedJar(upgrader);
		}
		else {
			Path path = Paths.get(jarPath);
			// An absolute path is only checked for existence, while a relative one is resolved
			// through the goal's locateFile.
			return path.isAbsolute() ? validateAbsolutePath(jarPath) : resolveValidAbsolutePath(jarPath);
		}
	}

	private String resolveRecommendedJar(ComponentUpgrader upgrader){
		try {
			String agentPath = upgrader.resolveRecommendedJarPath();
			getGoalLogger().info("Using recommended version '{}'", agentPath);
			return agentPath;
		}
		catch (Exception e){
			// Any exception from the upgrader, including network or storage errors, becomes a
			// failure here instead of propagating.
			return setFailure("Failed to resolve recommended agent jar", e);
		}
	}

	private String validateAbsolutePath(String jarPath){
		File file = new File(jarPath);
		if (file.exists()) {
			return jarPath;
		}
		return setFailure(String.format("Wrong jar path input '%s' - file does not exist", jarPath));
	}

	private String resolveValidAbsolutePath(String jarPath){
		String resolvedJarPath = getGoal().locateFile(jarPath);
		if (resolvedJarPath !=null){
			getGoalLogger().info("Using provided jar '{}' ", resolvedJarPath);
			return resolvedJarPath;
		}
		return setFailure(String.format("Wrong jar path input '%s' - file does not exist", jarPath));
	}

	private UpgradeConfiguration createUpgradeConfiguration() {

		UpgradeConfiguration cfg = new UpgradeConfiguration(
				getExecData().getToken(),
				getExecData().getCustomerId(),
				getExecData().getBuildSessionData().getAppName(),
				getGeneralParams().getEnvironment(),
				getExecData().getBuildSessionData().getBranchName(),
				getExecData().getServer(),
				getGeneralParams().getProxy(),
				getGeneralParams().getFilesStorage(),
				true
				);

		// System properties may override the values built above.
		cfg = UpgradeConfigurationMapper.updateConfigurationFromSysProperties(cfg);

        // When token data is present, its customer id and server replace both the constructor
        // values and any system-property overrides, and the token is set again from the execution
        // data.
        if (getExecData().getTokenData() != null) {
            cfg.setCustomerId(getExecData().getTokenData().getCustomerId());
            cfg.setServer(getExecData().getTokenData().getServer());
            cfg.setToken(getExecData().getToken());
        }

		return cfg;
	}
}
