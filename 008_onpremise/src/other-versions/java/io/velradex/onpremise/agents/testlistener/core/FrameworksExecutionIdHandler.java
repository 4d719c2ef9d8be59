package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;

import java.util.UUID;

/**
 * This class is responsible for reading {@link ConfigurationData#getTestExecutionId()} if this exists in {@link ConfigurationData}. <br/>
 * If the configuration is absent, then the class creates execution to be used by frameworks.
 */
public class FrameworksExecutionIdHandler {

    private static Logger LOG = LogFactory.getLogger(FrameworksExecutionIdHandler.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();


    private static final String FAILED_START_EXECUTION_MSG = "Failed to start execution";

    private ConfigurationData configuration;
    private BuildSessionData buildSessionData;
    private String localExecutionId;
    private ExecutionStateProxy executionProxyHandler;


    public FrameworksExecutionIdHandler(ConfigurationData configuration, BuildSessionData buildSessionData) {
        this.configuration = configuration;
        this.buildSessionData = buildSessionData;
        this.executionProxyHandler = new ExecutionStateProxyHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy());
    }

    public synchronized ExecutionDescriptor getExecution() {
        String stageExecutionId = resolveStageExecutionId();

        if (StringUtils.isNotEmpty(stageExecutionId)) {
            logInfo(String.format("Using execution '%s' for stage '%s' ", stageExecutionId, configuration.getTestExecutionIdStage()));
            return readExecutionDescriptor(stageExecutionId);
        }

        if (localExecutionId != null) {
            logInfo(String.format("Using existing local execution '%s'", localExecutionId));
        }
        else {
            startExecution();
        }
        return readExecutionDescriptor(localExecutionId);
    }

    public void endExecution() {
        if (localExecutionId != null) {
            if (executionProxyHandler.endColoredExecution(localExecutionId, buildSessionData, configuration.getLabId())) {
                logInfo(String.format("Ended local execution '%s'", localExecutionId));
            }
            else {
                logError(String.format("Failed to end local execution '%s'", localExecutionId));
            }
        }
    }

    protected ExecutionDescriptor readExecutionDescriptor(String executionId) {
        return executionProxyHandler.getExecution(configuration.getLabId(), executionId);
    }

    protected String resolveStageExecutionId() {
        String stageExecutionId = configuration.getTestExecutionId();

        if (StringUtils.isNullOrEmpty(stageExecutionId)) {
            return null;
        }

        String configTestStage = configuration.getTestStage();
        String executionIdStage = configuration.getTestExecutionIdStage();

        if ( ! StringUtils.isNullOrEmpty(configTestStage) && !(configTestStage.equals(executionIdStage))) {
            logInfo(String.format("executionId stage:'%s' differs from testStage:'%s', executionId '%s' is ignored",
                    executionIdStage, configTestStage, stageExecutionId));
            return null;
        }

        return stageExecutionId;
    }


    protected boolean startExecution() {
        String executionId = UUID.randomUUID().toString();

        if (executionProxyHandler.startColoredExecution(executionId, configuration.getTestStage(), buildSessionData, configuration.getLabId())) {
            localExecutionId = executionId;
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

    private void logError(String msg) {
        CONSOLE_LOG.info(msg);
        AgentLifeCycle.notifyErrorMsg(msg);
    }

    @Generated
    public void setExecutionProxyHandler(ExecutionStateProxy executionProxyHandler) {
        this.executionProxyHandler = executionProxyHandler;
    }

}
