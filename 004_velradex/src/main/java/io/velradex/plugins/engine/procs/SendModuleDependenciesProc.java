/*
 * Sends the goal's module dependency data through the build lifecycle, but only for a multi-module
 * project. Missing data or a single module just logs why nothing was sent. Any exception while
 * checking or sending is logged and swallowed, and this step never calls setSuccess or setFailure
 * itself.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class SendModuleDependenciesProc extends PluginGoalProc {
	public SendModuleDependenciesProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public void execute() {
		try {
			ModuleDependencies moduleDependencies = getGoal().getModuleDependencies();
			if (hasModuleDependencies(moduleDependencies)) {
				// we have module dependencies, this is a multi module project
				getGoalLogger()
						.info("Sending module dependencies ({} modules found)",
								moduleDependencies.getModuleDependencies().size());
				BuildLifeCycle.sendModuleDependencies(moduleDependencies);
			}
		}
		catch (Exception e) {
			getGoalLogger().error("SendModuleDependenciesProc execute failed with exception", e);
		}
	}

	/**
	 * Returns false when the data object or its list is null, or when the list has zero or one
	 * entry; for example, three modules return true and the data is sent.
	 */
	private boolean hasModuleDependencies(ModuleDependencies moduleDependencies) {
		if (moduleDependencies == null || moduleDependencies.getModuleDependencies() == null) {
			getGoalLogger().info("No module dependencies data collected by plugin, skipping sending module dependencies");
			return false;
		}
		if (moduleDependencies.getModuleDependencies()
							  .size() <= 1) {
			getGoalLogger().info("The project is not a multi-module project, skipping sending module dependencies");
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}
}
