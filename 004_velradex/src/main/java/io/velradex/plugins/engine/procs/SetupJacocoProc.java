/*
 * Turns off JaCoCo for the project when its jacoco-maven-plugin is older than 0.8.0, by setting
 * the project property jacoco.skip to "true" and logging an announcement that gives the current
 * and minimum versions. The system property sl.enableJacoco set to "true" skips this check. The
 * step always ends with success.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.plugins.engine.api.DependencyInfo;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;
import io.velradex.plugins.engine.utils.AnnouncmentFormatter;

public class SetupJacocoProc extends PluginGoalProc {
	public static final String JACOCO_GROUP_ID = "org.jacoco";
	public static final String JACOCO_ARTIFACT_ID = "jacoco-maven-plugin";

	public static final String MIN_JACOCO_VERSION = "0.8.0";
	/**
	 * Parsed once from the minimum version string, so every version comparison uses the same
	 * object.
	 */
	public static final ComparableVersion BUG_FREE_JACOCO_VERSION = new ComparableVersion(MIN_JACOCO_VERSION);

	public SetupJacocoProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public String getName() {
		return "SetupJaCoCo";
	}

	@Override
	public void execute() {
		disableJaCoCoIfNeeded();

		setSuccess();
	}

	public void disableJaCoCoIfNeeded() {
		// Boolean.getBoolean reads a system property and is true only when its value is "true" in
		// any letter case.
		boolean enableJaCoCO = Boolean.getBoolean("sl.enableJacoco");
		if (enableJaCoCO) {
			return;
		}

		// Stops at the first matching JaCoCo plugin, so at most one announcement is logged.
		for (DependencyInfo p:getProjectDescriptor().getPlugins()) {
			if (isJaCoCoPlugin(p) && shouldIgnoreJaCoCo(p)) {
				ignoreJaCoCo(p.getVersion());
				getProjectDescriptor().getProperties().setProperty("jacoco.skip", "true");
				break;
			}
		}
	}

	private void ignoreJaCoCo(String jacocoVersion) {
		String message = String.format("Ignoring JaCoCo since the current JaCoCo version has a bug which prevents it from working with VelraDex." +
						"\nCurrent version:'%s', Minimum JaCoCo version:'%s'." +
						"\nFor more information see: https://github.com/jacoco/jacoco/issues/551",
				jacocoVersion,
				MIN_JACOCO_VERSION);

		getGoalLogger().info(AnnouncmentFormatter.format(Level.INFO.getName(), message));
		getProjectDescriptor().getProperties().setProperty("jacoco.skip", "true");
	}

	private boolean shouldIgnoreJaCoCo(DependencyInfo plugin) {
		ComparableVersion currentVersion = new ComparableVersion(plugin.getVersion());
		// A positive result means the plugin's version is lower: "0.7.9" is ignored, while "0.8.0"
		// and "0.8.2" are kept.
		if (BUG_FREE_JACOCO_VERSION.compareTo(currentVersion) > 0) {
			return true;
		}
		return false;
	}

	private boolean isJaCoCoPlugin(DependencyInfo plugin) {
		// Group and artifact ids are matched ignoring case.
		return JACOCO_GROUP_ID.equalsIgnoreCase(plugin.getGroupID()) && JACOCO_ARTIFACT_ID.equalsIgnoreCase(plugin.getArtifactID());
	}
}
