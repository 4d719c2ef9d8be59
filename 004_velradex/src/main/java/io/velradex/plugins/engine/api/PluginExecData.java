/*
 * Keeps the shared state of one plugin run: the execution stage, build session, token and tool
 * locations, a map from test stage to execution id, and a record per module keyed by its module
 * key. Module records are created lazily by getProjectData on first use, so even a getter such as
 * getProjectDescriptor adds an empty record for an unknown key. Module accessors and most setters
 * synchronize on this instance, while the execution-map methods rely on ConcurrentHashMap alone.
 * The stage moves from init to initOk or initFailed through setInitState and back to init through
 * setBuildEndExecStage.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

public class PluginExecData {
    public static final String SKIP_VELRADEX_MSG = "skip VELRADEX integration";
    /**
     * Returned by getAppName when the build session data has been set to null.
     */
    private static final String EMPTY_VALUE = "empty";

    @Getter
    private ExecutionStage execStage = ExecutionStage.init;

    @Getter
    private String buildSessionId;

    @Getter
    private BuildSessionData buildSessionData = new BuildSessionData();

    @Getter @Setter
    private String originalToken;

    @Getter
    private String token;

    @Getter
    private TokenData tokenData;

    @Getter
    private String bldScanrLocation;

    @Getter
    private String tstLisnrLocation;

    @Getter
    private String proxyConfig;

    @Getter
    private ConcurrentHashMap<String, ProjectExecData> projectsExecData = new ConcurrentHashMap<>();

    /**
     * Map between test stage and execution id.
     */
    @Getter
    private ConcurrentHashMap<String, String> executions = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------------
    // Status setters
    // -------

    public synchronized void setInitState(boolean success) {
        // The new stage depends only on the flag, so a repeated call simply overwrites the earlier
        // result.
        this.execStage = execStage.resolveInitState(success);
    }

    public synchronized void setBuildEndExecStage() {
        this.execStage = ExecutionStage.init;
    }

    public synchronized void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    /**
     * Null is accepted; getAppName then returns EMPTY_VALUE instead of failing.
     */
    public synchronized void setBuildSessionData(BuildSessionData data) {
        buildSessionData = data;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void setProxyConfig(String proxyConfig) {
        this.proxyConfig = proxyConfig;
    }

    public synchronized void setTokenData(TokenData tokenData) {
        this.tokenData = tokenData;
    }

    public synchronized void setBldScanrLocation(String bldScanrLocation) {
        this.bldScanrLocation = bldScanrLocation;
    }

    public synchronized void setTstLisnrLocation(String tstLisnrLocation) {
        this.tstLisnrLocation = tstLisnrLocation;
    }

    public synchronized void setExecStage(ExecutionStage execStage) {
        this.execStage = execStage;
    }

    public synchronized String getAppName() {
        if (buildSessionData != null) {
            return buildSessionData.getAppName();
        }
        return EMPTY_VALUE;
    }

    public boolean hasExecution(String testStage) {
        // ConcurrentHashMap throws NullPointerException on a null key, so a null test stage is
        // answered with false here and with null in getExecution.
        if (testStage != null) {
            return executions.containsKey(testStage);
        }
        return false;
    }

    public String getExecution(String testStage) {
        if (testStage != null) {
            return executions.get(testStage);
        }
        return null;
    }

    public void addExecution(String testStage, String executionId) {
        // A null stage or id is dropped silently; adding the same stage again replaces its
        // execution id.
        if (testStage != null && executionId != null) {
            executions.put(testStage, executionId);
        }
    }

    public synchronized boolean isBuildScannerInvoked() {
        // A module whose scan failed still counts, since only a null scanResult means not scanned;
        // for example, one module with scanResult false makes this true.
        for (String moduleKey : projectsExecData.keySet()) {
            if (isScannedProject(moduleKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as any module reports CACHE_USED; an empty map gives false.
     */
    public synchronized boolean buildScannerCacheUsed() {
        return projectsExecData.values().stream()
                .anyMatch(projectExecData ->
                        BuildScanStatus.CACHE_USED == projectExecData.getBuildScanStatus());
    }

    public synchronized boolean isScannedProject(String moduleKey) {
        return getProjectData(moduleKey).getScanResult() != null;
    }

    public synchronized void setProjectScanResult(String moduleKey, boolean scanResult) {
        // Null or empty module keys are ignored here and in setProjectBuildScanStatus; the other
        // module accessors pass the key straight to the map.
        if (StringUtils.isNotEmpty(moduleKey)) {
            getProjectData(moduleKey).setScanResult(scanResult);
        }
    }

    public synchronized void setProjectBuildScanStatus(String moduleKey, BuildScanStatus buildScanStatus) {
        if (StringUtils.isNotEmpty(moduleKey)) {
            getProjectData(moduleKey).setBuildScanStatus(buildScanStatus);
        }
    }

    public synchronized void initProjectDescriptor(String moduleKey, PluginGoal goal) {
        // Only the first goal seen for a module sets its descriptor; setProjectDescriptor below
        // overwrites it and takes the key from the descriptor itself.
        if (getProjectDescriptor(moduleKey) == null) {
            getProjectData(moduleKey).setProjectDescriptor(goal.getProjectDescriptor());
        }
    }

    public synchronized void setProjectDescriptor(ProjectDescriptor projectDescriptor) {
        getProjectData(projectDescriptor.getModuleKey()).setProjectDescriptor(projectDescriptor);
    }

    public synchronized ProjectDescriptor getProjectDescriptor(String moduleKey) {
        return getProjectData(moduleKey).getProjectDescriptor();
    }

    public synchronized BldScanrCliData getBldScanrCliData(String moduleKey) {
        return getProjectData(moduleKey).getBldScanrCliData();
    }

    public synchronized void setBldScanrCliData(String moduleKey, BldScanrCliData bldScanrCliData) {
        getProjectData(moduleKey).setBldScanrCliData(bldScanrCliData);
    }

    public synchronized TstListnrCliData getTstLisnrCliData(String moduleKey) {
        return getProjectData(moduleKey).getTstLisnrCliData();
    }

    public synchronized void setTstLisnrCliData(String moduleKey, TstListnrCliData tstListnrCliData) {
        getProjectData(moduleKey).setTstLisnrCliData(tstListnrCliData);
    }

    public synchronized void setProjectMetaDataFilePath(String moduleKey, String metaDataFilePath) {
        getProjectData(moduleKey).setMetaDataFilePath(metaDataFilePath);
    }

    public synchronized String getProjectMetaDataFilePath(String moduleKey) {
        return getProjectData(moduleKey).getMetaDataFilePath();
    }

    /**
     * Returns one entry per module record in map order, including null for modules whose metadata
     * path was never set or that were created by a plain getter.
     */
    public synchronized List<String> getProjectsMetaDataFiles() {
        List<String> metaDataFileNames = new ArrayList<>();
        for (ProjectExecData execData : projectsExecData.values()) {
            metaDataFileNames.add(execData.getMetaDataFilePath());
        }
        return metaDataFileNames;
    }

    // ------------------------------------------------------------------------
    // Getters & Setters
    // ------------------------------------------------------------------------
    public String getCustomerId() {
        // Without token data the customer id is null, while getServer returns an empty string.
        return tokenData != null ? tokenData.getCustomerId() : null;
    }

    public String getServer() {
        return tokenData != null ? tokenData.getServer() : "";
    }

    @Override
    public String toString() {
        // Only the token length is printed, 0 when unset, never the token text; originalToken is
        // left out.
        return String.format("(execStage=%s, bldScanrLocation=%s, tstLisnrLocation=%s, token(size)=%s, %s, buildSessionId=%s, %s, executions=%s, projectsExecData=%s)",
                execStage, bldScanrLocation, tstLisnrLocation, token != null ? token.length() : 0, tokenData, buildSessionId, buildSessionData, executions, ToStringFormatter.toString(projectsExecData));
    }

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------
    private ProjectExecData getProjectData(String moduleKey) {
        // The check and put are separate steps, but every caller here is synchronized on this
        // instance, so these methods never create two records for one key. A null key makes
        // ConcurrentHashMap throw NullPointerException.
        if (!projectsExecData.containsKey(moduleKey)) {
           projectsExecData.put(moduleKey, new ProjectExecData());
        }

        return projectsExecData.get(moduleKey);
    }

    @Data
    static class ProjectExecData {
        private ProjectDescriptor projectDescriptor;
        private TstListnrCliData tstLisnrCliData;
        private BldScanrCliData bldScanrCliData;
        private String metaDataFilePath;
        private Boolean scanResult; //null - scan is not yet done, true - scan success, false - scan failed
        /**
         * Starts at NOT_LAUNCHED until setProjectBuildScanStatus records a result.
         */
        private BuildScanStatus buildScanStatus = BuildScanStatus.NOT_LAUNCHED;

        @Override
        public String toString() {
            // Omits scanResult and buildScanStatus.
            return String.format("tstLisnrCliData=%s, bldScanrCliData=%s, metaDataFilePath=%s, projectDescriptor=%s",
                    tstLisnrCliData, bldScanrCliData, metaDataFilePath, projectDescriptor);
        }
    }

}
