package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

import java.util.UUID;

import lombok.Setter;

/**
 * The purpose of this class is to determine which executionId to use. 
 * The process is as follows:
 * 1.Check if the agent got input on the proper execution to use << resolveStageExecutionId>>
 * 2.If it did not --> check if a local execution was already created
 * 3.If it was not --> create a new execution with default values << startExecution >>
 */
public class FrameworksExecutionIdHandler {

	private static Logger LOG = LogFactory.getLogger(FrameworksExecutionIdHandler.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	
	private static final String FAILED_START_EXECUTION_MSG = "Failed to start execution";
	
	private ConfigurationData configuration;
	private BuildSessionData buildSessionData;
	private String localExecutionId;
	/**
	 * Replaceable so a different proxy can be injected instead of the default one built from
	 * token, server and proxy settings.
	 */
	@Setter
	private ExecutionStateProxy executionProxyHandler;
	
	public FrameworksExecutionIdHandler(ConfigurationData configuration, BuildSessionData buildSessionData) {
		this.configuration = configuration;
		this.buildSessionData = buildSessionData;
		this.executionProxyHandler = new ExecutionStateProxyHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy());
	}
	
	/**
	 * Synchronized so that concurrent callers cannot both see no local execution and each start
	 * one.
	 */
	public synchronized ExecutionDescriptor getExecution() {
		String stageExecutionId = resolveStageExecutionId(); //perform step #1
		
		if(StringUtils.isNotEmpty(stageExecutionId)) {
			logInfo(String.format("Using execution '%s' for stage '%s' ", stageExecutionId, configuration.getTestExecutionIdStage())); //Using execution found
			return readExecutionDescriptor(stageExecutionId); //We already have a stage execution id, just go find it
		} 
		
		if (localExecutionId != null) {
			logInfo(String.format("Using existing local execution '%s'", localExecutionId)); //Using the last generated local execution, if one was already generated
		} else {
			// If the start fails, localExecutionId stays null and the lookup below is done with a
			// null id; the next call tries to start again.
			startExecution(); //Create a new execution with given defaults, on success this sets localExecutionId
		}
		return readExecutionDescriptor(localExecutionId);
	}
	
	public void endExecution() {
		// Only an execution this handler started is ended; a configured stage execution is left
		// untouched.
		if(localExecutionId == null) return; //if no local execution exists there is nothing to do
		
		if(executionProxyHandler.endColoredExecution(localExecutionId, buildSessionData, configuration.getLabId())) {
			logInfo(String.format("Ended local execution '%s'", localExecutionId)); //send a message that the ending is successful	
		} else {
			logError(String.format("Failed to end local execution '%s'", localExecutionId)); //Failure to end will yield an error
		}
	}
	

	protected ExecutionDescriptor readExecutionDescriptor(String executionId) {
		return executionProxyHandler.getExecution(configuration.getLabId(), executionId);
	}

	/**
	 * Determine whether to use a stage executionId
	 * @return null if the executionId cannot be determined or if stages mismatch
	 */
	protected String resolveStageExecutionId() {
		String stageExecutionId = configuration.getTestExecutionId();
		if (StringUtils.isNullOrEmpty(stageExecutionId)) {
			return null;
		}
		
		String configTestStage = configuration.getTestStage();
		String executionIdStage = configuration.getTestExecutionIdStage();
		// An empty configured test stage accepts any execution id stage; otherwise the two must
		// match exactly.
		if (!StringUtils.isNullOrEmpty(configTestStage) && !configTestStage.equals(executionIdStage)) {
			logInfo(String.format("executionId stage:'%s' differs from testStage:'%s', executionId '%s' is ignored", executionIdStage, configTestStage, stageExecutionId));
			return null;
		}
		
		return stageExecutionId;
	}
	
	
	/**
	 * This method will set the field 'localExecutionId' only after creating a new execution
	 * 
	 * @return true if the execution was started successfully
	 */
	protected boolean startExecution() {
		// A random UUID is used as the id; it is recorded only once the server confirms the start.
		String executionId = UUID.randomUUID().toString();
		if(executionProxyHandler.startColoredExecution(executionId, configuration.getTestStage(), buildSessionData, configuration.getLabId())) {
			this.localExecutionId = executionId;
			logInfo(String.format("Created local execution '%s'", localExecutionId));
			return true;
		}
		
		logError(FAILED_START_EXECUTION_MSG);
		return false;
	}

	
	private void logInfo(String msg) {
		LOG.info(msg);
		CONSOLE_LOG.info(msg);
	}
	
	/**
	 * Errors go to the console at info level and are raised as a lifecycle error, not written to
	 * the class log.
	 */
	private void logError(String msg) {
		CONSOLE_LOG.info(msg);
		AgentLifeCycle.notifyErrorMsg(msg);
	}
	
}
