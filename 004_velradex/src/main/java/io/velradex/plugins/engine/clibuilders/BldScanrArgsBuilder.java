package io.velradex.plugins.engine.clibuilders;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.plugins.engine.api.BldScanrCliData;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;

import java.io.File;
import java.util.Map;

/**
 * This is a specific Builder of command line arguments for Build Scanner agent, derived from base class that provides the default implementation.
 * Depending on the type of the Maven/Gradle goal, some special methods may be overridden since they are equal only in most of the cases
 */
public class BldScanrArgsBuilder extends AgentCliBuilder {


    private BldScanrCliData cliData = new BldScanrCliData();

    public BldScanrArgsBuilder(PluginGoal goal, PluginExecData execData) {
        super(goal, execData);
    }

    /**
     * Each call runs execute() again and appends to the same argument list, so call it only once
     * per builder.
     */
    public BldScanrCliData executeAsCliData(){
        execute();
        return cliData;
    }

    /**
     * Only for the Maven plugin: puts the java path and, if configured, the debugger agent
     */
    @Override
    protected void putAgrsBeforeSysProperties() {
        // Gradle/SBT get neither the java path nor a debugger agent; there, arguments reach the
        // plugin's own JVM args through putGradleArgument.
        if (isMavenPlugin()) {
            putJavaArg();
            enableBuildScannerWithDebugger();
        }
    }

    /**
     * add jdwp params to args if given
     */
    private void enableBuildScannerWithDebugger() {
        String debuggerHostPort = SystemPropertiesHelper.getStrProperty("sl.debug.buildscanner.hostname");
        // With server=n the scanner JVM connects out to the given host:port, and suspend=y makes
        // it wait for the debugger before running.
        if (!debuggerHostPort.isEmpty()) {
            getDestArgs().add("-agentlib:jdwp=transport=dt_socket,server=n,address=" + debuggerHostPort + ",suspend=y");
        }
    }

    /**
     * Puts log properties and jvm params from the plugin configuration
     * Puts coverage feature flags taken from the system properties
     */
    @Override
    protected void putSysProperties() {
        putLogProperties();

        // False keeps the values unquoted.
        putVelradexJvmParam(false);

        // Coverage feature flags, forwarded only when set as system properties
        readAndPutBoolSysProperty("sl.featuresData.enableLineCoverage");
        readAndPutBoolSysProperty("sl.featuresData.enableResolvingWithoutHash");
        readAndPutBoolSysProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers");
        readAndPutBoolSysProperty("sl.featuresData.reportOnConstructors");
        readAndPutBoolSysProperty("sl.featuresData.reportOnGettersAndSetters");

        // These run after the JVM params, so they overwrite any entry with the same key that the
        // configured params put in the buffer.
        putSysProperty("sl.enableUpgrade", false);

        putSysProperty("sl.executedByPlugin", true);

        putSlignoreProperty();
    }

    @Override
    protected void putArgsAfterSysProperties() {
        if (isMavenPlugin()) {
            // Maven only: the "-jar" entry is added after the -D entries because the JVM treats
            // anything after the jar path as program arguments. If the location is empty, no
            // "-jar" entry is added.
            putArgument(SLArguments.JAR, getBldScanrLocation());
        }

        putJarArgs();
    }

    @Override
    protected String getLogFileName() {
        return "build-scanner";
    }

    @Override
    protected String getLogFolderName() {
        return "scanner";
    }

    @Override
    protected Map<String, String> getGradlePluginSysProps() {
        return cliData.getGradlePluginSysProps();
    }

    @Override
    protected void putGradleArgument(String argName) {
        cliData.getGradlePluginJvmArg().add(withDash(argName));
    }

    @Override
    protected void putGradleArgument(String argName, String value) {
        cliData.getGradlePluginJvmArg().add(withDash(argName));
        cliData.getGradlePluginJvmArg().add(value);
    }

    @Override
    protected boolean isLogDisabled() {
        // Logging is off when general logging is disabled or the scanner's ignore-log flag is set.
        return !getGoalParams().getGeneralParams().isLogEnabled() || getGoalParams().getBldScanrParams().isBuildScannerIgnoreLogEnabled();
    }

    /**
     * Puts JAR arguments needed, including naming, tokens, proxy, sources...
     */
    private void putJarArgs() {
        putArgument(SLArguments.SCAN);
        // printArgsToLog truncates the value that follows "-token".
        putArgument(SLArguments.TOKEN, getToken());
        putBuildSessionArgs();
        putArgument(SLArguments.PROXY, getProxy());
        putArgument(SLArguments.WORKSPACE, getWorkspacepath());

        putArgument(SLArguments.MODULE_NAME, getModuleName());
        putArgument(SLArguments.SOURCE_DIRECTORY, getSourceDirectory());

        putArgument(SLArguments.FILES_INCLUDED, getFilesincluded());
        putArgument(SLArguments.FILES_EXCLUDED, getFilesexcluded());
        putArgument(SLArguments.PATH_TO_METADATA, getPathToMetaJson());

        Map<String, ?> explisitParams = getBuildScannerParams();
        if (explisitParams != null && !explisitParams.isEmpty()) {
            for (Map.Entry<String, ?> entry : explisitParams.entrySet()) {
                putArgument(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        if (isRecursive()) {
            putArgument(SLArguments.RECURSIVE);
        }

        if (this.isEnableNoneZeroErrorCode()) {
            putArgument(SLArguments.ENABLE_NON_ZERO_EXIT_CODE);
        }
    }

    private void putBuildSessionArgs() {
        putArgument(SLArguments.BUILD_SESSION_ID, getBuildSessionId());
        putArgument(SLArguments.APP_NAME, getAppName());
        putArgument(SLArguments.BRANCH, getBranch());
        putArgument(SLArguments.BUILD, getBuild());
        putArgument(SLArguments.PACKAGES_INCLUDED, getPackagesincluded());
        putArgument(SLArguments.PACKAGES_EXCLUDED, getPackagesexcluded());
    }

    private void putSlignoreProperty() {
        String rootProjectDir = getRootProjectDir();
        if (rootProjectDir == null) {
            return;
        }
        // The .slignore path is forwarded only when the file exists under the root project
        // directory.
        File slignore = new File(rootProjectDir, ".slignore");

        if (slignore.exists()) {
            putSysProperty("sl.slignoreFile", slignore.getAbsolutePath());
        }
    }
}
