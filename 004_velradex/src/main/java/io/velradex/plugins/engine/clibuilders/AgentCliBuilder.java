package io.velradex.plugins.engine.clibuilders;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.PluginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Generated;

/**
 * This class is responsible to translate the configurations received from the plugin goals into CLI arguments that run the agent.
 * It contains the basic generic building parts shared by all kind of agents.
 * The idea is that child classes will override the appropriate methods to meet their needs.
 */
public abstract class AgentCliBuilder {

    /**
     * Execution data received from the job.
     */
    private PluginExecData execData;

    /**
     * The current goal being executed.
     */
    private PluginGoal goal;


    /**
     * Java CLI arguments builder
     */
    private List<String> destArgs = new ArrayList<>();

    /**
     * System properties buffer
     */
    private Map<String, String> sysPropertiesBuffer = new HashMap<>();

    /**
     * The one and only constructor that gets the goal data (parameters) and execution data (received from Job)
     * @param goal Current goal being executed with whatever configured for it.
     * @param execData job data
     */
    public AgentCliBuilder(PluginGoal goal, PluginExecData execData) {
        this.goal = goal;
        this.execData = execData;
    }

    /**
     * Builds all the argument parts in order and prints the result to the log
     * @return this AgentCliBuilder
     */
    public AgentCliBuilder execute(){
        putAgrsBeforeSysProperties();
        putSysProperties();
        finalizeSysPropertiesHandling();
        putArgsAfterSysProperties();
        printArgsToLog();
        return this;
    }

    public List<String> asArgsArray() {
        return destArgs;
    }

    /**
     * Transforms the arguments buffer into a single string that represents the command line
     * @return the whole command line in as a single line string
     */
    public String asString(){
        StringBuilder buf = new StringBuilder();
        for (String arg : destArgs) {
            buf.append(arg).append(" ");
        }

        return buf.toString();
    }


    /**
     * All the CLI builder logic assumes there is a structure which looks as following,
     * buff = [ <scripts path>, <agrs before sys props>, <sys props>, <args after sys props> ]
     * since there is no agent that has all of these parts, finalizeSysPropertiesHandling (actually) puts the system props
     * into the buffer with different policy for Maven and Gradle plugin.
     */
    protected abstract void putAgrsBeforeSysProperties();

    /**
     * Generates system properties before finalizeSysPropertiesHandling() is invoked and handled to gradlePlugin, mavenPlugin ...
     * Accordingly, after this method completes, "sysPropertiesBuffer" is ready for use for every plugin
     */
    protected abstract void putSysProperties();

    /**
     * See notes in method putAgrsBeforeSysProperties
     */
    protected abstract void putArgsAfterSysProperties();

    /**
     * Each agent has it's own logging requirements.
     * @return the name of the log file.
     */
    protected abstract String getLogFileName();

    /**
     * Each agent has it's own logging requirements.
     * @return the folder name under which the log file will be written
     */
    protected abstract String getLogFolderName();

    /**
     * @return the map the system properties are copied into for Gradle/SBT plugins.
     */
    protected abstract Map<String, String> getGradlePluginSysProps();

    /**
     * Used for Gradle/SBT plugins to put the argument name into the plugin's JVM args.
     *
     * @param argName parameter name to be put in the Jvm args list
     */
    protected abstract void putGradleArgument(String argName);

    /**
     * This is used solely for Gradle/SBT plugin implementations with the same meaning as putGradleArgument(argName), but
     * a different implementation.
     *
     * @param argName parameter name to be put in the Jvm args list prepended
     * @param value value to be put in the next (another) item of the Jvm args list
     */
    protected abstract void putGradleArgument(String argName, String value);

    /**
     * @return true iff all logging should be disabled.
     */
    protected abstract boolean isLogDisabled();


    /**
     * Prints the collected arguments to the goal's log, truncating the token values
     */
    public void printArgsToLog() {
        goal.getLogger().info("------------VelraDex agent CLI arguments------------");

        boolean prevArgWasToken = false;
        for (String s : destArgs) {
            if (prevArgWasToken) {
                s = TokenValueFormatter.truncateTokenArgValue(s);
                prevArgWasToken = false;
            }
            if (s.contains("sl.token")){
                s = TokenValueFormatter.truncateTokenSysProperty(s, getToken());
            }
            goal.getLogger().info(s);

            if (s.equals("-token")) {
                prevArgWasToken = true;
            }
        }
        goal.getLogger().info("------------VelraDex agent CLI arguments------------");
    }



    ///////////////////////
    // Building helpers ////
    ///////////////////////


    /**
     * Parameters of the current executed goal are made accessible via this method for sub-classes implementations
     * @return param object of the current executed goal
     */
    protected PluginParameters getGoalParams() {
        return goal.getParams();
    }

    protected boolean isGradlePlugin(){
        return getGoal().getPluginType() == PluginType.gradle;
    }

    protected boolean isSbtPlugin(){
        return getGoal().getPluginType() == PluginType.sbt;
    }

    protected boolean isMavenPlugin() {
        return getGoal().getPluginType() == PluginType.maven;
    }

    protected void putJavaArg() {
        if (getJavaPath() != null) {
            destArgs.add(getJavaPath());
        }
    }

    /**
     *
     * Depending on log parameters received by plugin, puts all the log configuration needed
     * for the logger to be configured in agent to do writing logs in the specified folder
     *
     */
    protected void putLogProperties() {
        if (isLogDisabled()) {
            return;
        }

        boolean logsActive = false;
        if (isLogToConsole()) {
            logsActive = true;
            putSysProperty("sl.log.toConsole", true);
        }
        if (isLogToFile()){
            logsActive = true;
            putSysProperty("sl.log.toFile", true );
            putSysPropertyInQuotes("sl.log.filename", getLogFileName());

            if (StringUtils.isNotEmpty(getGoalParams().getGeneralParams().getLogFolder())){
                String dir =  PathUtils.join(getGoalParams().getGeneralParams().getLogFolder(), getLogFolderName());
                putSysPropertyInQuotes("sl.log.folder", dir);
            }
        }
        if (logsActive) {
            setBackwardCompatibleProperties();
        }
    }


    /**
     * Puts the general log enabling flag and the log level (INFO by default)
     */
    protected void setBackwardCompatibleProperties() {
        putSysProperty("sl.log.enabled", true);
        
        if (StringUtils.isNotEmpty(getGoalParams().getGeneralParams().getLogLevel())) {
            putSysProperty("sl.log.level", getGoalParams().getGeneralParams().getLogLevel());
        } else {
            putSysProperty("sl.log.level", Level.INFO.getName());
        }
    }


    protected void putVelradexJvmParam(boolean inQuotesStrValue) {
        putJvmParamsAsSysProps(getVelradexJvmParams(), inQuotesStrValue);
    }

    /**
     * Puts the sys props set by jvmParams to the arguments buffer with or without quotes.
     * @param jvmParams The parameters key-value to be treated as "-Dkey=value"
     * @param inQuotesStrValue indicates whether the value should be put to in quotes or not.
     */
    protected void putJvmParamsAsSysProps(Map<String, ?> jvmParams, boolean inQuotesStrValue) {
        if (jvmParams == null) return;

        for (Map.Entry<String, ?> entry : jvmParams.entrySet()) {
            if (entry.getValue() == null) continue;

            String propValue = inQuotesStrValue ? inQuotes(entry.getValue()) : String.valueOf(entry.getValue());
            putSysProperty(entry.getKey(), propValue);
        }
    }

    /**
     * Returns the given value back in the quotes while masking some special chars.
     * It checks first for "true"/"false" and handles them as boolean, without quotes.
     * @param value the value to quote
     * @return the quoted value, or the value itself for booleans
     */
    protected String inQuotes(Object value) {
        String tmp = value.toString().toLowerCase();
        if ("true".equals(tmp) || "false".equals(tmp)) {
            return value.toString();

        } else {
            return StringUtils.quoteForArgLine(value.toString(), OsDetector.isWindows());
        }
    }

    /**
     * Puts arguments dash to the argument
     */
    protected String withDash(String argName) {
        return "-" + argName;
    }

    /**
     * puts the given argument name into the arguments buffer
     * Note: calls the abstract method to decide in addition whether to add to gradlePlugin's JVM args as well.
     * @param argName : name of argument
     */
    protected void putArgument(String argName){
        destArgs.add(withDash(argName));

        if (isGradlePlugin() || isSbtPlugin()){
            putGradleArgument(argName);
        }
    }

    /**
     * puts the given argument name with its value into the arguments buffer, only if it is not empty
     * Note: calls the abstract method to decide in addition whether to add to gradlePlugin's JVM args as well.
     * @param argName : name of argument
     * @param value : argument's value
     * @return false if the argument is empty and not being put.
     */
    protected boolean putArgument(String argName, String value){
        if (StringUtils.isNotEmpty(value)){
            destArgs.add(withDash(argName));
            destArgs.add(value);

            if (isGradlePlugin() || isSbtPlugin()){
                putGradleArgument(argName, value);
            }
            return true;
        }
        return false;
    }


    protected boolean putSysPropertyInQuotes(String propertyName, String propertyValue) {
        return putSysProperty(propertyName, StringUtils.quoteForArgLine(propertyValue, OsDetector.isWindows()));
    }


    protected boolean putSysProperty(String propertyName, String propertyValue) {
        if (StringUtils.isNotEmpty(propertyValue)){
            sysPropertiesBuffer.put(propertyName, propertyValue);
            return true;
        }

        return false;
    }

    protected void putSysProperty(String propertyName, boolean propertyValue){
        sysPropertiesBuffer.put(propertyName, Boolean.toString(propertyValue));
    }

    protected void readAndPutBoolSysProperty(String propertyName){
        String rawValue = System.getProperty(propertyName);
        if (StringUtils.isNotEmpty(rawValue)){
            boolean boolValue = Boolean.valueOf(rawValue);
            putSysProperty(propertyName, boolValue);
        }
    }

    /**
     * Converts each buffered system property into a JVM argument entry of destArgs.
     * Note: for Gradle/SBT plugins the buffered properties are also stored as they are into the plugin's system properties.
     */
    protected void finalizeSysPropertiesHandling(){
        // put sysProperties from the buffer to the destArgs
        for (Map.Entry<String, String> entry : sysPropertiesBuffer.entrySet()) {
            destArgs.add(SLProperties.toJvmAgr(entry.getKey(), entry.getValue()));
        }

        // put sysProperties from the buffer also to the plugin's system properties for Gradle/SBT plugins
        if (isGradlePlugin() || isSbtPlugin()) {
            getGradlePluginSysProps().putAll(sysPropertiesBuffer);
        }
    }


    ///////////////////////////////
    // Common fields getters /////
    ///////////////////////////////

    public String getToken(){
        return execData.getToken();
    }

    public String getBuildSessionId() {
        return execData.getBuildSessionId();
    }

    public String getProjectVersion() {
        return execData.getProjectDescriptor(getModuleKey()).getVersion();
    }

    public String getModuleName() {
        return getGoal().getModuleName();
    }

    public String getModuleKey() {
        return getGoal().getModuleKey();
    }

    public String getSourceDirectory() {
        return getGoal().getSourceDirectory();
    }

    public String getPathToMetaJson() {
        return execData.getProjectMetaDataFilePath(getModuleKey());
    }

    public String getBldScanrLocation() {
        return execData.getBldScanrLocation();
    }

    public String getTstLisnrLocation() {
        return execData.getTstLisnrLocation();
    }

    public String getExecutionId() {
        return execData.getExecution(getTestStage());
    }

    public String getCustomerid() {
        return execData.getCustomerId();
    }

    public String getServer() {
        return execData.getServer();
    }

    public String getAppName() {
        return execData.getAppName();
    }

    public String getBranch() {
        return hasBSData() ? execData.getBuildSessionData().getBranchName() : null;
    }

    public String getBuild() {
        return hasBSData() ? execData.getBuildSessionData().getBuildName() : null;
    }

    public String getPackagesincluded() {
        return hasAdditionalParams() ? execData.getBuildSessionData().getAdditionalParams().getPackagesIncluded() : null;
    }

    public String getPackagesexcluded() {
        return hasAdditionalParams() ? execData.getBuildSessionData().getAdditionalParams().getPackagesExcluded() : null;
    }

    private boolean hasBSData(){
        return execData.getBuildSessionData() != null;
    }

    private boolean hasAdditionalParams(){
        return hasBSData() && (execData.getBuildSessionData().getAdditionalParams() != null);
    }

    public String getProxy() {
        return getGoalParams().getGeneralParams().getProxy();
    }

    public String getWorkspacepath() {
        return getGoalParams().getGeneralParams().getWorkspacepath();
    }

    public String getEnvironment() { return getGoalParams().getGeneralParams().getEnvironment();}

    public String getFilesincluded() {
        return getGoalParams().getGeneralParams().getFilesincluded();
    }

    public String getFilesexcluded() {
        return getGoalParams().getGeneralParams().getFilesexcluded();
    }

    public boolean isRecursive() {
        return getGoalParams().getGeneralParams().isRecursive();
    }

    public String getLogLevel() {
        return getGoalParams().getGeneralParams().getLogLevel();
    }

    public boolean isLogToFile() {
        return getGoalParams().getGeneralParams().isLogToFile();
    }

    public boolean isLogToConsole(){
        return getGoalParams().getGeneralParams().isLogToConsole();
    }

    public String getLogFolder() {
        return getGoalParams().getGeneralParams().getLogFolder();
    }

    public String getJavaPath() {
        return getGoalParams().getGeneralParams().getJavaPath();
    }

    public String getFilesStorage() {
        return getGoalParams().getGeneralParams().getFilesStorage();
    }

    public Map<String, ?> getVelradexJvmParams() {
        return getGoalParams().getGeneralParams().getVelradexJvmParams();
    }

    public String getOverrideMetaJsonPath() {
        return getGoalParams().getGeneralParams().getOverrideMetaJsonPath();
    }

    public boolean isIncludeResources() {
        return getGoalParams().getGeneralParams().isIncludeResources();
    }

    public boolean isIncludeTokenResource() {
        return getGoalParams().getGeneralParams().isIncludeTokenResource();
    }

    public String getTestStage() {
        return getGoalParams().getGeneralParams().getTestStage();
    }

    public String getLabId() {
        return getGoalParams().getGeneralParams().getLabId();
    }

    public String getBuildScannerJar() {
        return getGoalParams().getGeneralParams().getBuildScannerJar();
    }

    public boolean isEnableNoneZeroErrorCode() {
        return getGoalParams().getBldScanrParams().isEnableNoneZeroErrorCode();
    }

    public String getBuildScannerPackagesincluded() {
        return getGoalParams().getBldScanrParams().getBuildScannerPackagesincluded();
    }

    public String getBuildScannerPackagesexcluded() {
        return getGoalParams().getBldScanrParams().getBuildScannerPackagesexcluded();
    }

    public Map<String, ?> getBuildScannerParams() {
        return getGoalParams().getBldScanrParams().getBuildScannerParams();
    }

    public String getRootProjectDir() {
        return getGoalParams().getBldScanrParams().getRootProjectDir();

    }

    public boolean isTestListenerEnabled() {
        return getGoalParams().getTstListnrParams().isTestListenerEnabled();
    }

    public String getTestListenerJar() {
        return getGoalParams().getGeneralParams().getTestListenerJar();
    }

    public String getTestListenerConfigFile() {
        return getGoalParams().getTstListnrParams().getTestListenerConfigFile();
    }

    public Map<String, ?> getTestListenerJvmParams() {
        return getGoalParams().getTstListnrParams().getTestListenerJvmParams();
    }

    public String getClassLoadersExcluded() {
        return getGoalParams().getTstListnrParams().getClassLoadersExcluded();
    }

    @Generated
    public PluginExecData getExecData() {
        return execData;
    }

    @Generated
    public void setExecData(PluginExecData execData) {
        this.execData = execData;
    }

    @Generated
    public PluginGoal getGoal() {
        return goal;
    }

    @Generated
    public List<String> getDestArgs() {
        return destArgs;
    }

    @Generated
    public Map<String, String> getSysPropertiesBuffer() {
        return sysPropertiesBuffer;
    }

    @Generated
    public void setSysPropertiesBuffer(Map<String, String> sysPropertiesBuffer) {
        this.sysPropertiesBuffer = sysPropertiesBuffer;
    }

}
