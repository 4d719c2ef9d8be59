/*
 * Drives the plugin side of agent lifecycle events: it registers the agent with the events service
 * once, then forwards build end, module dependency, build-cache skip and build tag notifications
 * through the base class's events dispatcher. The constructor receives a PluginExecData, and
 * startAgent should run before the senders, because init supplies the agent descriptor, token,
 * server and proxy to the base class. Each sender checks the execData stage and does nothing
 * unless it is initOk. Build end work is delegated to a replaceable EndOfBuildHandler, which
 * removes metadata files and builds the request.
 */
package io.velradex.plugins.engine.lifecycle.events;

import io.velradex.onpremise.agentevents.engine.AgentDescriptor;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.ExecutionStage;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.slf4j.Logger;

public class PluginAgentEventsController extends AgentEventsController {

    /**
     * Reported to the base class through getToolInfo; init sets its name from the agent type and
     * its version from the goal.
     */
    @Setter(AccessLevel.PUBLIC)
    private AgentStartInfo.ToolInfo toolInfo = new AgentStartInfo.ToolInfo();

    /**
     * The public setter lets another handler be substituted before notifyBuildEnd runs.
     */
    @Setter(AccessLevel.PUBLIC)
    private EndOfBuildHandler endOfBuildHandler = new EndOfBuildHandler();

    /**
     * pluginParams and goalLogger are set by init and are used only by getConfigProperties to
     * build the configuration map; before init they are null.
     */
    private PluginParameters pluginParams;

    private Logger goalLogger;

    /**
     * Guards startAgent so that init and the start event happen once per controller, even when
     * several goals call it.
     */
    private boolean initialized = false;

    @Getter(AccessLevel.PUBLIC)
    private PluginExecData execData;

    public PluginAgentEventsController(PluginExecData execDataGuard) {
        this.execData = execDataGuard;
    }

    /**
     * Synchronized so that two goals racing here cannot both see initialized as false. The flag is
     * set only after sendStartEvent returns, so an exception in init or in sending leaves it false
     * and a later call tries again.
     */
    public synchronized void startAgent(PluginGoal pluginGoal) {
        if (!initialized) {
            init(pluginGoal);
            sendStartEvent();
            initialized = true;
        }
    }

    /**
     * Builds the descriptor from the goal and execData, then passes it to the base init together
     * with the token, the server and the goal's proxy setting. initToolName runs after super.init
     * because it reads the agent type through getAgentDescriptor rather than from the local
     * descriptor.
     */
    public void init(PluginGoal pluginGoal) {

        AgentDescriptor agentDescriptor = new AgentDescriptor(pluginGoal.getPluginType().getAgentType(),
                execData.getProjectDescriptor(pluginGoal.getModuleKey()).getPluginVersion(),
                execData.getAppName(),
                execData.getBuildSessionData().getBranchName(),
                execData.getBuildSessionData().getBuildName(),
                execData.getBuildSessionId(),
                null,
                pluginGoal.getParams().getGeneralParams().getLabId(),
                false,
                null);


        super.init(agentDescriptor,
                execData.getToken(),
                execData.getServer(),
                pluginGoal.getParams().getGeneralParams().getProxy());

        initToolName();
        this.toolInfo.setVersion(pluginGoal.getBuildToolVersion());
        this.goalLogger = pluginGoal.getLogger();
        this.pluginParams = pluginGoal.getParams();
    }


    @Override
    public AgentStartInfo.ToolInfo getToolInfo() {
        return this.toolInfo;
    }

    @Override
    public Map<String, String> getConfigProperties() {
        // A new converter is built on each call, so the map reflects pluginParams as they stand at
        // that moment.
        PluginParamsConverter converter = new PluginParamsConverter(pluginParams, goalLogger);
        return converter.toKeyValueMap();
    }

    /**
     * Does anything only when the stage is initOk; in any other stage, no metadata files are
     * deleted and no end event goes out.
     */
    public synchronized void notifyBuildEnd(PluginGoal pluginGoal, BuildEndInfo buildEndInfo) {

        if (execData.getExecStage() == ExecutionStage.initOk) {
            EndBuildEventRequest endBuildRequest = endOfBuildHandler.handleBuildEnd(execData, pluginGoal.getLogger(), buildEndInfo);
            sendBuildEndEvent(endBuildRequest);
        }
    }

    /**
     * The session id passed to the dispatcher comes from buildSessionData, while the app, build,
     * branch and customer id fill the request body.
     */
    public synchronized void sendModuleDependencies(ModuleDependencies moduleDependencies) {
        if (execData.getExecStage() == ExecutionStage.initOk) {
            ModuleDependenciesRequest request = new ModuleDependenciesRequest();
            request.setAppName(execData.getAppName());
            request.setBuild(execData.getBuildSessionData().getBuildName());
            request.setBranch(execData.getBuildSessionData().getBranchName());
            request.setCustomerId(execData.getCustomerId());
            request.setModuleDependencies(moduleDependencies.getModuleDependencies());

            getEventsDispatcher().sendModuleDependencies(execData.getBuildSessionData().getBuildSessionId(), request);
        }
    }

    /**
     * Returns the dispatcher's result when the stage is initOk and UNKNOWN otherwise, so callers
     * get a value even when nothing was sent.
     */
    public CacheSkippedResult sendBuildScanCachedSkipped(String moduleName) {
        if (execData.getExecStage() == ExecutionStage.initOk) {
            BuildCachedRequest request = new BuildCachedRequest(AgentId.getAgentId());

            return getEventsDispatcher().sendBuildCachedSkipped(execData.getBuildSessionData().getBuildSessionId(), moduleName, request);
        }
        return CacheSkippedResult.UNKNOWN;
    }

    public synchronized void sendBuildTags(String buildSessionId, Map<String,String> buildTags){
        if (execData.getExecStage() == ExecutionStage.initOk) {
            // Makes one dispatcher call per map entry, with the category as key; an empty map
            // sends nothing.
            buildTags.forEach((tagCategory, tagValue) -> {
                getEventsDispatcher().sendBuildTag(buildSessionId, tagCategory, tagValue);
            });
        }
    }

    /**
     * Maps the three plugin agent types to lowercase tool names; any other type falls to the
     * default and keeps the initial blank name.
     */
    private void initToolName() {
        String toolName = "";
        switch (getAgentDescriptor().getAgentType())
        {
            case MavenPlugin:
                toolName = "maven";
                break;
            case GradlePlugin:
                toolName = "gradle";
                break;
            case SbtPlugin:
                toolName = "sbt";
                break;
            default:
                break;
        }
        this.toolInfo.setName(toolName);
    }


    /**
     * Holds no state; everything it needs comes in as arguments, so one instance can serve any
     * number of builds.
     */
    @NoArgsConstructor
    public static class EndOfBuildHandler {

        public EndBuildEventRequest handleBuildEnd(PluginExecData execData, Logger goalLogger, BuildEndInfo buildEndInfo) {

            // Files are deleted first; a failed delete is only logged and does not stop the
            // request from being built and returned.
            deleteMetaDataFiles(execData, goalLogger);
            return createEndBuildEventRequest(execData, buildEndInfo);
        }

        public EndBuildEventRequest createEndBuildEventRequest(PluginExecData execData, BuildEndInfo buildEndInfo) {
            // The customer id comes from the token data here, whereas sendModuleDependencies uses
            // execData.getCustomerId. The status carries the success flag, the duration in
            // milliseconds and the failure reason from buildEndInfo.
            EndBuildEventRequest request = new EndBuildEventRequest(execData.getTokenData().getCustomerId(),
                    execData.getBuildSessionData().getAppName(),
                    execData.getBuildSessionData().getBuildName(),
                    execData.getBuildSessionData().getBranchName(),
                    new EndBuildEventRequest.EventStatus(buildEndInfo.isSuccess(), buildEndInfo.getBuildDurationMSec(),buildEndInfo.getFailureReason()));
            return request;
        }

        private void deleteMetaDataFiles(PluginExecData execData, Logger goalLogger) {
            List<String> metaDataFiles = execData.getProjectsMetaDataFiles();
            for (String fileName : metaDataFiles) {
                // Null or empty entries are skipped, so new File never receives them.
                if (StringUtils.isNullOrEmpty(fileName)){
                    continue;
                }
                File f = new File(fileName);
                // Missing files are ignored; a failed delete is logged as a warning, and the loop
                // moves on to the next file.
                if (f.exists()) {
                    if (!f.delete()) {
                        goalLogger.warn("Failed to delete '{}'", fileName);
                    }
                }
            }
        }
    }
}
