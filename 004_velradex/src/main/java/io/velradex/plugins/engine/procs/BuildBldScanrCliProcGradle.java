/*
 * Builds build-scanner command-line data for a Gradle module and stores it in the shared execution
 * data under the module key. The step succeeds only when that data has a JVM argument or system
 * properties.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.BldScanrCliData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.clibuilders.BldScanrArgsBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class BuildBldScanrCliProcGradle extends PluginGoalProc{

	public BuildBldScanrCliProcGradle(PluginGoal goal) {
		super(goal);
		
	}

	@Override
	public void execute() {
		
		BldScanrArgsBuilder cliBuilder = new BldScanrArgsBuilder(getGoal(), getExecData());
		BldScanrCliData cliData = cliBuilder.executeAsCliData();

		if (isValidCli(cliData))
		{
			getExecData().setBldScanrCliData(getModuleKey(), cliData);
			this.setSuccess();
		} else {
			setFailure("Invalid CLI, cannot run build scanner");
		}
		
	}

	@Override
	public String getName() {
		return "Build build-scanner CLI";
	}
	
	/**
	 * Rejects the data only when both the JVM argument and the system properties are empty. Either
	 * one alone passes, and a rejection also sets its own failure reason.
	 */
	private boolean isValidCli(BldScanrCliData cliData) {
		
		if (cliData.getGradlePluginJvmArg().isEmpty() && cliData.getGradlePluginSysProps().isEmpty()) 
		{
			setFailure("build-scanner CLI arguments/system properties are empty");
			return false;
		}
		
		return true;
		
	}
}
