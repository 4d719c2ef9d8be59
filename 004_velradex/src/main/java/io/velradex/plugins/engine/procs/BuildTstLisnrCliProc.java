/*
 * Builds test-listener command-line data for a module and keeps it in the shared execution data
 * only when the argument checked for the module's plugin type is non-empty and contains a
 * javaagent: option. Otherwise the step fails.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.TstListnrCliData;
import io.velradex.plugins.engine.clibuilders.TstListnrCliBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class BuildTstLisnrCliProc extends PluginGoalProc
{
	private static final String ERR_PREFIX = "Test listener CLI ";

	public BuildTstLisnrCliProc(PluginGoal goal)
	{
		super(goal);

	}

	@Override
	public void execute()
	{

		TstListnrCliBuilder cliBuilder = new TstListnrCliBuilder(getGoal(), getExecData());
		TstListnrCliData cliData = cliBuilder.executeAsCliData();

		if (isValidCliArg(cliData))
		{
			getExecData().setTstLisnrCliData(getModuleKey(), cliData);
			this.setSuccess();
		} else
		{
			setFailure("Failed prepare test listener args line");
		}

	}

	/**
	 * Maven checks its own listener CLI string, while gradle and sbt both check the Gradle Java
	 * agent argument. Any other plugin type returns false with no reason set here.
	 */
	private boolean isValidCliArg(TstListnrCliData cliData)
	{

		switch (getGoal().getPluginType())
		{
			case maven:
				return isValidJavaAgentArg(cliData.getMavenPluginTstLisnrCli());
			case gradle:
				return isValidJavaAgentArg(cliData.getGradlePluginJavaAgentArg());
			case sbt:
				return isValidJavaAgentArg(cliData.getGradlePluginJavaAgentArg());
			default:
				return false;
		}
	}

	/**
	 * Each rejection records its own reason through setFailure before execute calls setFailure
	 * with its general message.
	 */
	private boolean isValidJavaAgentArg(String cliStr)
	{

		if (StringUtils.isNullOrEmpty(cliStr))
		{
			setFailure(ERR_PREFIX + "is empty");
			return false;
		}
		if (!cliStr.contains("javaagent:"))
		{
			setFailure(String.format("%s does not contain the argument '%s'",
					ERR_PREFIX, "javaagent:"));
			return false;
		}
		return true;

	}

	@Override
	public String getName()
	{
		return "BuildTstListnrJvmArgs";
	}

}
