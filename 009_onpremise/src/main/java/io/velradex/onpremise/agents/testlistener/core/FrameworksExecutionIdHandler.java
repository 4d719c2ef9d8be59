/*
 * Decides which execution id the test frameworks run under and fetches its descriptor from the
 * execution-state service. An execution id from the configuration is used when its stage matches
 * the configured test stage. Otherwise a local execution with a random UUID is started once, and
 * its id is cached in localExecutionId so later calls reuse it. endExecution closes only that
 * local execution. getExecution is synchronized, so two concurrent first calls cannot each start a
 * local execution.
 */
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
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import lombok.Setter;

import java.util.UUID;

/**
 * Resolves the execution to be used by test frameworks.
 * Creates a local execution when needed and caches its id.
 *
 */
public class FrameworksExecutionIdHandler {

    private static Logger LOG = LogFactory.getLogger(FrameworksExecutionIdHandler.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private TestListenerConfiguration configuration;
    private BuildSessionData buildSessionData;
    private String localExecutionId;
    @Setter
    private ExecutionStateProxy executionProxyHandler;

    public FrameworksExecutionIdHandler(TestListenerConfiguration configuration,
                                        BuildSessionData buildSessionData) {
        this.configuration = configuration;
        this.buildSessionData = buildSessionData;
        // Builds the default proxy from the token, server and proxy settings. The Lombok setter
        // allows it to be replaced afterwards.
        executionProxyHandler = new ExecutionStateProxyHandler(configuration.getToken(),
                configuration.getServer(),
                configuration.getProxy(),
                AgentLifeCycle.INSTANCE.getEventsController());
    }

    public synchronized ExecutionDescriptor getExecution() {
        String stageExecutionId = resolveStageExecutionId();
        // A configured execution takes priority and leaves the local cache untouched.
        if(StringUtils.isNotEmpty(stageExecutionId)) {
            logInfo(String.format("Using execution '%s' for stage '%s' ", stageExecutionId, configuration.getTestExecutionIdStage()));
            return readExecutionDescriptor(stageExecutionId);
        }

        /*
         *  Try to get cached local session execution id
         */
        if(localExecutionId != null) {
            logInfo(String.format("Using existing local execution '%s'", localExecutionId));
        }
        else {
            // startExecution assigns localExecutionId itself, so the read below uses the newly
            // generated id.
            startExecution();
        }
        return readExecutionDescriptor(this.localExecutionId);
    }

    public void endExecution() {
        // Nothing is ended when getExecution has only ever used a configured execution.
        if(localExecutionId != null) {
            if(executionProxyHandler.endColoredExecution(localExecutionId, buildSessionData, configuration.getLabId(), configuration.getTestGroupId())) {
                logInfo(String.format("Ended local execution '%s'", localExecutionId));
            }
            else  {
                logError(String.format("Failed to end local execution '%s'", localExecutionId));
            }
        }
    }


    protected ExecutionDescriptor readExecutionDescriptor(String executionId) {
        return executionProxyHandler.getExecution(configuration.getLabId(), executionId);
    }

    /**
     * Returns null for a missing id or a stage mismatch. Example: testStage 'Unit' with
     * testExecutionIdStage 'Integration' rejects the id, while an empty testStage accepts the id
     * whatever its stage.
     */
    protected String resolveStageExecutionId() {
        String stageExecutionId = configuration.getTestExecutionId();
        if(StringUtils.isNullOrEmpty(stageExecutionId)) {
            return null;
        }

        String configTestStage = configuration.getTestStage();
        String executionIdStage  = configuration.getTestExecutionIdStage();

        // If testStage was set, but its value does not match the stage from testExecutionId
        if( !StringUtils.isNullOrEmpty(configTestStage) && !configTestStage.equals(executionIdStage) ) {
            logInfo(String.format("executionId stage:'%s' differs from testStage:'%s', executionId '%s' is ignored",
                    executionIdStage, configTestStage, stageExecutionId));
            return null;
        }

        return stageExecutionId;
    }

    protected boolean startExecution() {
        // The id is generated here and sent with the start request, so it is known before the
        // service answers.
        localExecutionId = UUID.randomUUID().toString();
        if(executionProxyHandler.startColoredExecution(localExecutionId, configuration.getTestStage(), buildSessionData, configuration.getLabId(), configuration.getTestGroupId())) {
            logInfo(String.format("Created local execution '%s'", localExecutionId));
            return true;
        }
        logInfo(String.format("Local execution '%s' create request returns with error", localExecutionId));
        return false;
    }


    /**
     * Writes each message to both the class logger and the console.
     */
    private void logInfo(String msg) {
        LOG.info(msg);
        CONSOLE_LOG.info(msg);
    }

    private void logError(String msg) {
        CONSOLE_LOG.info(msg);
        // Besides the console line, the message is also reported to the agent lifecycle.
        AgentLifeCycle.notifyErrorMsg(msg);
    }

}
