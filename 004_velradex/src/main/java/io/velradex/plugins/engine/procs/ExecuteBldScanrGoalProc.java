/*
 * Decides whether to run the build scanner for one module and starts the step that matches its
 * build tool. executeGoal first writes the requested resource files into the build output. It then
 * returns early in three cases: test-only or functional-test runs, a cached scan whose skip notice
 * succeeded, or a module that was already scanned. Otherwise it runs the Maven, Gradle or sbt
 * procedure through PluginEngineHandler and stores the outcome and a scan status under the module
 * key.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.BuildScanStatus;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;
import io.velradex.plugins.engine.utils.AwsLambdaConfigFileWriter;
import io.velradex.plugins.engine.utils.DefaultFilesToJarWriter;

public class ExecuteBldScanrGoalProc extends ExecutePluginGoalProc {

	public ExecuteBldScanrGoalProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public PluginExecResult executeGoal() {

		// The early returns hand back this fresh result. Only the cached branch marks it as
		// skipped.
		PluginExecResult execResult = new PluginExecResult();
		
		addVelradexResources();
		
		// Test-only modes record NOT_LAUNCHED and leave the scan result unset.
		if (getGeneralParams().isRunTestOnly() || getGeneralParams().isRunFunctionalTests()) 
		{
			getGoalLogger().info("skip build-scanner: test-only mode");
			getExecData().setProjectBuildScanStatus(getModuleKey(), BuildScanStatus.NOT_LAUNCHED);
			return execResult;					
		}
		
		if (getGeneralParams().isBuildScanCached())
		{
			getGoalLogger().info("skip build-scanner: build scan cached");
			// The skip notice runs as its own procedure. Any outcome other than a SUCCESS detail
			// falls through to the checks below, so a failed notice still leads to a scan.
			PluginExecResult sendCacheSkippedProcedureResult = PluginEngineHandler.executeProcedure(new SendBuildScanCachedSkippedProc(getGoal()), true);
			CacheSkippedResult cacheSkippedResult = extractResultDetails(sendCacheSkippedProcedureResult);
			if(cacheSkippedResult == CacheSkippedResult.SUCCESS){
				getGoalLogger().info("skip build-scanner: notification was successful");
				execResult.setSkipped();
				getExecData().setProjectBuildScanStatus(getModuleKey(), BuildScanStatus.CACHE_USED);
				return execResult;					
			}

		}
		
		// An already-scanned module returns without changing its scan result or status.
		if (BuildLifeCycle.isScannedProject(getModuleKey()))
		{
			getGoalLogger().info("skip build-scanner: module: '{}' (key '{}') was already scanned", getModuleName(), getModuleKey());
			return execResult;
		}
		

		// Maven runs the scanner procedure, while gradle and sbt build and store CLI data. Any
		// other type keeps the fresh result created above.
		switch (getGoal().getPluginType()) {
		case maven:
			execResult = PluginEngineHandler.executeProcedure(new RunBldScanrProcMaven(getGoal()), true);
			break;
		case gradle:
			execResult = PluginEngineHandler.executeProcedure(new BuildBldScanrCliProcGradle(getGoal()), true);
			break;
		case sbt:
			execResult = PluginEngineHandler.executeProcedure(new BuildBldScanrCliProcSbt(getGoal()), true);
			break;
		default:
			break;
		}

		getGoalLogger().info("build-scanner executed for module '{}' (key: '{}'), status {}", getModuleName(),
				getModuleKey(), execResult.getExecResult());
		getExecData().setProjectScanResult(getModuleKey(), execResult.isOk());
		
		// The status follows isOk: EXECUTED when it is true, FAILED when it is false.
		getExecData().setProjectBuildScanStatus(getModuleKey(), execResult.isOk() ? BuildScanStatus.EXECUTED : BuildScanStatus.FAILED);
		return execResult;
	}

	/**
	 * A result detail that is missing or of another type becomes UNKNOWN. The caller treats that
	 * as a failed notice.
	 */
	private CacheSkippedResult extractResultDetails(PluginExecResult pluginExecResult) {
		Object resultDetails = pluginExecResult.getResultDetails();
		if(resultDetails instanceof CacheSkippedResult){
			return (CacheSkippedResult) resultDetails;
		}

		getGoalLogger().warn("UNKNOWN cache skip result");
		return CacheSkippedResult.UNKNOWN;
	}

	private void addVelradexResources() {
		
		// Nothing is written unless resource files or the Lambda config file are requested.
		if (!getGeneralParams().isIncludeResources() && !getGeneralParams().isIncludeConfigLambdaResource())
		{
			getGoalLogger().info("Default token and buildSessionId will not be created");
			return;
		}
		
		String defaultFilesFolder = getDefaultFilesFolder();
		if (StringUtils.isNullOrEmpty(defaultFilesFolder))
		{
			getGoalLogger().info("Cannot create resources to include - folder cannot be resolved");
		}
		
		DefaultFilesToJarWriter writer = new DefaultFilesToJarWriter();
		// When includeTokenResource is set, the original token and the build session id are
		// passed. Otherwise null is passed in place of the token. Write errors are only logged and
		// never fail the goal.
		if(getGeneralParams().isIncludeResources()) {
			boolean includeToken = getGeneralParams().isIncludeTokenResource();
			if (includeToken)
			{
				try {
					writer.execute(getDefaultFilesFolder(), getExecData().getOriginalToken(), getExecData().getBuildSessionId());
					getGoalLogger().info("Default token and buildSessionId files were created in '{}'", defaultFilesFolder);
				}
				catch(Exception e)
				{
					getGoalLogger().info("Failed to create default token and buildSessionId files in {}, error:{}", defaultFilesFolder, e.getMessage());
				}			
			}
			else
			{
				try {
					writer.execute(getDefaultFilesFolder(), null, getExecData().getBuildSessionId());
					getGoalLogger().info("The buildSessionId file were created in '{}'", defaultFilesFolder);
				}
				catch(Exception e)
				{
					getGoalLogger().info("Failed to create buildSessionId file in {}, error:{}", defaultFilesFolder, e.getMessage());
				}
			}
		}
		if(getGeneralParams().isIncludeConfigLambdaResource()){
			AwsLambdaConfigFileWriter awsLambdaConfigFileWriter = new AwsLambdaConfigFileWriter();
			try {
				// Unlike the resource files, the Lambda config receives getToken rather than
				// getOriginalToken.
				awsLambdaConfigFileWriter.createAwsLambdaConfigFile(defaultFilesFolder, getExecData().getToken(), getExecData().getBuildSessionId(), getGeneralParams());
				getGoalLogger().info("The velradex-configuration.json for AWS Lambda env was created in '{}'", defaultFilesFolder);
			} catch (Exception e)
			{
				getGoalLogger().info("Failed to create AWS Lambda velradex-configuration.json file in {}, error:{}", defaultFilesFolder, e.getMessage());
			}        }

	}

	/**
	 * Maven uses the build output directory, gradle uses its resources/main subfolder, and sbt
	 * uses the output directory path. Any other type gives null.
	 */
	private String getDefaultFilesFolder()
	{
		switch (getGoal().getPluginType())
		{
			case maven:
				return getProjectDescriptor().getBuildOutputDirectory();
			case gradle:
				return PathUtils.join(getProjectDescriptor().getBuildOutputDirectory(), "resources", "main");
			case sbt:
				return PathUtils.join(getProjectDescriptor().getBuildOutputDirectory());
				default:
					return null;

		}
	}
	

}
