/*
 * Runs the plugin's start-up sequence for a goal: it starts the goal logger, checks the
 * files-storage setting, writes JVM system properties, then runs the token and build-session-id
 * sub-steps, announces the build start, and finally runs the agents-location sub-step. The three
 * sub-steps are created in the constructor from the same goal. Each step returns a boolean and the
 * chain stops at the first false, so success is set only when every step passes.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;
import io.velradex.plugins.engine.utils.FilesStorageGoalHelper;
import io.velradex.plugins.engine.utils.PluginSlPropertiesResolver;

import java.util.Map;

import lombok.Data;

@Data
public class InitPluginExecutionProc extends PluginGoalProc {

	private InitTokenProc initTokenStep;
	private InitBuildSessionIdProc initBuildSessionIdStep;
	private InitAgentsLocationProc initAgentsLocationStep;

	public InitPluginExecutionProc(PluginGoal goal) {
		super(goal);
		this.initTokenStep = new InitTokenProc(goal);
		// Stores the plugin type's agent type, as text, in the shared static holder while the
		// object is being built, so it is already set before execute runs.
		AgentIdentificationDataHolder.setAgentType(goal.getPluginType().getAgentType().toString());
		this.initBuildSessionIdStep = new InitBuildSessionIdProc(goal);
		this.initAgentsLocationStep = new InitAgentsLocationProc(goal);
	}

	@Override
	public void execute() {
		
		BuildLifeCycle.initLogger(getGoal());
		
		// If validation fails, execute returns without running any step and without reaching
		// setSuccess.
		if (!FilesStorageGoalHelper.validate(this, getGeneralParams().getFilesStorage())) {
			return;
		}

		if (setJvmProperties() &&
				executeSubProc(initTokenStep) &&
				executeSubProc(initBuildSessionIdStep)) {
			
			// The start notice is sent only after the token and session id steps succeed, and
			// before the agents-location step, so a failure there still follows a sent start
			// notice.
			BuildLifeCycle.notifyStart(getGoal());
			
			if (executeSubProc(initAgentsLocationStep)) {
				setSuccess();
			}

		}
	}

	private boolean setJvmProperties() {
		try {
			// Explicit velradexJvmParams go in first, then the resolver runs, then the test
			// project and PR ids are written last, so those two override any value set earlier.
			setSystemPropertiesDefinedInVelradexJvmParams();
			PluginSlPropertiesResolver.resolveAndUpdateSystemProperties();
			setSystemPropertiesBasedOnGeneralParams();
			return true;
		} catch (Exception e) {
			getGoalLogger().error("Failed to set Jvm properties {}", e.getMessage(), e);
		}
		return false;
	}

	/**
	 * A null id leaves any earlier value of that property in place.
	 */
	private void setSystemPropertiesBasedOnGeneralParams() {
		if (getGeneralParams().getTestProjectId() != null) {
			System.setProperty("sl.testProjectId", getGeneralParams().getTestProjectId());
		}
		if (getGeneralParams().getPrId() != null) {
			System.setProperty("sl.prId", getGeneralParams().getPrId());
		}
	}

	/**
	 * Each entry with a non-null value is written as a system property using its toString text;
	 * entries with null values are logged and skipped. On any exception the failure is recorded
	 * with the whole map's text and then rethrown, so setJvmProperties also sees it.
	 */
	private void setSystemPropertiesDefinedInVelradexJvmParams() {
		Map<String, ?> jvmParams = getGeneralParams().getVelradexJvmParams();
        try {
			if (jvmParams != null) {
				for (String propName : jvmParams.keySet()) {
					Object propValue = jvmParams.get(propName);
					if (propValue != null) {
						String strValue = propValue.toString();
						System.setProperty(propName, strValue);
						getGoalLogger().info("Property '{}' was set to '{}'", propName, strValue);
					}
					else {
						getGoalLogger().info("Property '{}' has no value defined", propName);
					}
				}
			}
        }
        catch (Exception e) {
        	setFailure(String.format("failed to map to sys.properties 'velradexJvmParams'=%s", jvmParams), e);
			throw e;
		}
	}

	@Override
	public String getName() {
		return "InitPluginExecution";
	}
}
