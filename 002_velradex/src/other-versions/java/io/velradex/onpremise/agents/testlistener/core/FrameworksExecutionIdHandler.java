/*
 * Supplies the execution id that tests report under. A non-empty test execution id in the
 * configuration is used as is; otherwise the first getExecutionId call starts a local execution
 * with a random UUID through ExecutionStateProxyHandler, and later calls reuse it. endExecution
 * ends only such a local execution and leaves a configured one alone.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;

import java.util.UUID;

public class FrameworksExecutionIdHandler {
	private static Logger LOG = LogFactory.getLogger(FrameworksExecutionIdHandler.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	private static final String FAILED_START_EXECUTION_MSG = "Failed to start execution";

	private ConfigurationData configuration;
	private BuildSessionData buildSessionData;
	private String localExecutionId;
	private ExecutionStateProxyHandler executionProxyHandler;

	public FrameworksExecutionIdHandler(ConfigurationData configuration, BuildSessionData buildSessionData) {
		this.configuration = configuration;
		this.buildSessionData = buildSessionData;
		this.executionProxyHandler = new ExecutionStateProxyHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy());
	}

	/**
	 * Synchronized so concurrent first callers start one execution, not several. If the start
	 * fails, null is returned and the next call tries again with a new UUID.
	 */
	public synchronized String getExecutionId() {
		if (isGlobalExecutionId()) {
			String msg = String.format("Using global execution '%s'", configuration.getTestExecutionId());
			LOG.info(msg);
			CONSOLE_LOG.info(msg);
			return configuration.getTestExecutionId();
		}
		if (localExecutionId != null) {
			String msg = String.format("Using existing local execution '%s'", localExecutionId);
			LOG.info(msg);
			CONSOLE_LOG.info(msg);
		} else {
			startExecution();
		}
		return localExecutionId;
	}

	public void endExecution() {
		if (isGlobalExecutionId()) {
			return;
		}
		if (localExecutionId != null) {
			// Either outcome is logged; a failure also goes to AgentLifeCycle and is not thrown.
			if (executionProxyHandler.endColoredExecution(localExecutionId, buildSessionData, configuration.getLabId())) {
				String msg = String.format("Ended local execution '%s'", localExecutionId);
				CONSOLE_LOG.info(msg);
				LOG.info(msg);
			} else {
				String msg = String.format("Failed to end local execution '%s'", localExecutionId);
				CONSOLE_LOG.info(msg);
				LOG.error(msg);
				AgentLifeCycle.notifyErrorMsg(msg);
			}
		}
	}

	protected boolean isGlobalExecutionId() {
		return StringUtils.isNotEmpty(configuration.getTestExecutionId());
	}

	protected boolean startExecution() {
		String executionId = UUID.randomUUID().toString();
		if (executionProxyHandler.startColoredExecution(executionId, configuration.getTestStage(), buildSessionData, configuration.getLabId())) {
			// Stored only after the service accepts the start, so a failed start leaves no id
			// behind.
			localExecutionId = executionId;
			String msg = String.format("Created local execution '%s'", localExecutionId);
			LOG.info(msg);
			CONSOLE_LOG.info(msg);
			return true;
		}
		LOG.error(FAILED_START_EXECUTION_MSG);
		CONSOLE_LOG.info(FAILED_START_EXECUTION_MSG);
		AgentLifeCycle.notifyErrorMsg(FAILED_START_EXECUTION_MSG);
		return false;
	}

    /**
     * Replaces the handler the constructor built from token, server and proxy; every later start
     * and end uses the new one.
     */
    public void setExecutionProxyHandler(ExecutionStateProxyHandler executionProxyHandler) {
        this.executionProxyHandler = executionProxyHandler;
    }
}
