/*
 * Builds build-scanner command-line data for an sbt module and stores it under the module key in
 * the shared execution data. Success depends on the same Gradle-named getters that the Gradle step
 * uses.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.BldScanrCliData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.clibuilders.BldScanrArgsBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class BuildBldScanrCliProcSbt extends PluginGoalProc
{

	public BuildBldScanrCliProcSbt(PluginGoal goal)
	{
		super(goal);
	}

	@Override
	public void execute()
	{
		BldScanrArgsBuilder cliBuilder = new BldScanrArgsBuilder(getGoal(), getExecData());
		BldScanrCliData cliData = cliBuilder.executeAsCliData();

		if (isValidCli(cliData))
		{
			getExecData().setBldScanrCliData(getModuleKey(), cliData);
			this.setSuccess();
		} else
		{
			setFailure("Invalid CLI, cannot run build scanner");
		}

	}

	@Override
	public String getName()
	{
		return "Build build-scanner CLI";
	}

	/**
	 * Fails only when the JVM argument and the system properties are both empty, and records a
	 * specific reason before execute records its general one.
	 */
	private boolean isValidCli(BldScanrCliData cliData)
	{
		if (cliData.getGradlePluginJvmArg().isEmpty() && cliData.getGradlePluginSysProps().isEmpty())
		{
			setFailure("build-scanner CLI arguments/system properties are empty");
			return false;
		}

		return true;
	}

}
