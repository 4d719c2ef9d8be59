/*
 * Builds the build-scanner command line from the goal and execution data and launches it in a new
 * JVM. The step succeeds only when runNewJvm returns true; otherwise the failure names the module
 * and its key.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.clibuilders.BldScanrArgsBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.util.List;

public class RunBldScanrProcMaven extends PluginGoalProc {

	public RunBldScanrProcMaven(PluginGoal goal) {
		super(goal);
	}

	@Override
	public void execute() {
		runScanner();
	}
	
	@Override
	public String getName() {
		return "Run build-scanner";
	}

	private void runScanner() {
		BldScanrArgsBuilder cliBuilder = new BldScanrArgsBuilder(getGoal(), getExecData());
		List<String> cli = cliBuilder.execute().asArgsArray();
		// A command whose first element fails the check is never launched.
		if (!isValidCli(cli)) {
			setFailure("Invalid CLI, cannot run build scanner");
			return;
		}
		
		if (JvmUtils.runNewJvm(cli)) {
			setSuccess();
		} else {
			setFailure(new StringBuilder()
					.append("Failed to run build-scanner for module '")
					.append(getModuleName())
					.append("' (key: '")
					.append(getModuleKey())
					.append("')").toString());
		}
	}

	/**
	 * Only the first element is checked: "/usr/bin/java" passes, while a list starting with "-jar"
	 * fails.
	 */
	private boolean isValidCli(List<String> cli) {
		if (!cli.get(0).contains("java")) {
			setFailure("Java argument is missing");
			return false;
		}
		return true;
	}
}
