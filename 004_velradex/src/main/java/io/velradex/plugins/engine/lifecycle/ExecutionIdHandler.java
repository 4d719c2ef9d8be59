/*
 * Creates and ends colored test executions keyed by test stage. When createExecutionId is on,
 * startExecution resolves the stage and reuses any execution already recorded for it in the shared
 * PluginExecData. Otherwise it generates a UUID, records it in both the local list and the exec
 * data, and asks the proxy to start it. endExecution ends only the IDs this handler created. It
 * relies on init(), which runs in startExecution, because the list can only be non-empty after
 * that call.
 */
package io.velradex.plugins.engine.lifecycle;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

public class ExecutionIdHandler {

    @Getter
    private List<String> executions = new ArrayList<>();

    @Setter
    private ExecutionStateProxy executionProxyHandler;
    private BuildSessionData buildSessionData;
    private String labId;
    private String testGroupId;
    private Logger pluginLogger;

    private PluginExecData execData;

    public ExecutionIdHandler(PluginExecData execDataGuard) {
        execData = execDataGuard;
    }

    public void startExecution(PluginGoal goal) {
        if (!goal.getParams().getGeneralParams().isCreateExecutionId()){
            return;
        }
        init(goal);
        // The goal parameter wins; if it is null or empty, the sl.testStage system property is
        // used.
        String currentTestStage = getParamValueOrSystemProperty(goal.getParams().getGeneralParams().getTestStage(), "sl.testStage");

        if (StringUtils.isNullOrEmpty(currentTestStage)){
            pluginLogger.info("cannot create execution for empty testStage");
            return;
        }

        // A stage that already has an execution keeps it, so repeated calls for one stage create
        // only one ID.
        if (execData.hasExecution(currentTestStage)){
            pluginLogger.info("using existing execution '{}' for testStage '{}'", execData.getExecution(currentTestStage), currentTestStage);
            return;
        }
        String executionId = UUID.randomUUID().toString();
        // The ID is recorded before the proxy call, so a failed start still marks the stage as
        // used and is still ended by endExecution.
        executions.add(executionId);
        execData.addExecution(currentTestStage, executionId);
        boolean executionStarted = executionProxyHandler.startColoredExecution(executionId, currentTestStage, buildSessionData,labId, testGroupId);
        if (executionStarted){
            pluginLogger.info("started execution '{}' for testStage '{}'", executionId, currentTestStage);
        }else {
            pluginLogger.warn("failed to start execution for testStage '{}'", currentTestStage);
        }
    }

    public void endExecution(){
        if (executions.isEmpty()){
            return;
        }

        for (String executionId : executions){
            boolean executionEnded = executionProxyHandler.endColoredExecution(executionId, buildSessionData,labId, testGroupId);
            if (executionEnded){
                pluginLogger.info("ended execution '{}'", executionId);
            }else {
                pluginLogger.warn("failed to end execution");
            }
        }
    }

    private void init(PluginGoal goal){
        if (executionProxyHandler == null){
            executionProxyHandler = new ExecutionStateProxyHandler(execData.getToken(), execData.getTokenData().getServer(), goal.getParams().getGeneralParams().getProxy(), BuildLifeCycle.INSTANCE.getEventsController());
        }
        buildSessionData = execData.getBuildSessionData();
        labId = getParamValueOrSystemProperty(goal.getParams().getGeneralParams().getLabId(), "sl.labId");
        pluginLogger = goal.getLogger();
        // The test group ID comes only from the sl.testGroupId system property and is null when
        // that property is unset.
        testGroupId = SystemPropertiesHelper.getStrProperty("sl.testGroupId", null);
    }

    private String getParamValueOrSystemProperty(String paramValue, String systemPropertyName){
        // Example: a parameter of "" falls back to the system property, while "regression" is
        // returned as is.
        if (StringUtils.isNullOrEmpty(paramValue)){
            return SystemPropertiesHelper.getProperty(systemPropertyName);
        }
        return paramValue;
    }
}
