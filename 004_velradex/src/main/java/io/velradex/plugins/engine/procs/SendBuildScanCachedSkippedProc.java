/*
 * Reports to the build lifecycle that the project's build scan was cached and skipped, and records
 * the returned result as the step's details. Only an ERROR result marks failure; an exception is
 * logged and not rethrown, so it does not set a failure here.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class SendBuildScanCachedSkippedProc extends PluginGoalProc {
	public SendBuildScanCachedSkippedProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public void execute() {
		try {
			String projectName = getGoal().getProjectDescriptor().getProjectName();
			CacheSkippedResult cacheSkippedResult = BuildLifeCycle.sendBuildCachedSkipped(projectName);
			getResult().setResultDetails(cacheSkippedResult);
			if (CacheSkippedResult.ERROR == cacheSkippedResult) {
				getResult().setFailure("Error sending notification cached-skipped");
			}
		}
		catch (Exception e) {
			getGoalLogger().error("SendBuildScanCachedSkippedProc execute failed with exception", e);
		}
	}

	@Override
	public String getName() {
		// The name is the simple class name, "SendBuildScanCachedSkippedProc".
		return this.getClass().getSimpleName();
	}
}
