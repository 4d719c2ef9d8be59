/*
 * Builds the command-line pieces that attach the test listener agent to a Maven, Gradle or sbt
 * test run, and collects them in a TstListnrCliData. executeAsCliData runs the inherited execute()
 * and then, for Maven only, stores the built string. The overridden hooks add the system
 * properties and the javaagent argument. For Gradle and sbt, the javaagent argument is also copied
 * into cliData, and Gradle system properties go into the map cliData holds. Quoting depends on the
 * plugin type: Maven values are quoted, Gradle and sbt values are passed unquoted, and any other
 * type drops the property.
 */
package io.velradex.plugins.engine.clibuilders;

import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.plugins.engine.api.DependencyInfo;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.api.TstListnrCliData;

import java.util.Map;
import java.util.Properties;

public class TstListnrCliBuilder extends AgentCliBuilder {

    // Gradle runs with TestNG older than this version get the sl.gradleTestngBefore.6.9.13 system property
    private static final String TESTNG_VERSION_6_9_13 = "6.9.13";

    /**
     * Result object returned by executeAsCliData; putJvmAgentArg and getGradlePluginSysProps write
     * into it or share it.
     */
    private TstListnrCliData cliData = new TstListnrCliData();

    public TstListnrCliBuilder(PluginGoal goal, PluginExecData execData) {
        super(goal, execData);
    }

    /**
     * execute() must run before asString() so the string holds the arguments; for Gradle and sbt
     * the caller reads the javaagent argument stored in cliData instead.
     */
    public TstListnrCliData executeAsCliData() {
        execute();

        if (isMavenPlugin()) {
            cliData.setMavenPluginTstLisnrCli(asString());
        }

        return cliData;
    }

    @Override
    protected String getLogFileName() {
        return "test-listener";
    }

    @Override
    protected String getLogFolderName() {
        return "listener";
    }

    @Override
    protected Map<String,String> getGradlePluginSysProps() {
        // Returns the map held by cliData rather than a new one, so anything put into it is part
        // of the result executeAsCliData returns.
        return cliData.getGradlePluginSysProps();
    }

    @Override
    protected void putAgrsBeforeSysProperties() {

    }

    @Override
    protected void putSysProperties() {
        // Every quoted call goes through the override below, so the same property list is rendered
        // differently per plugin type.
        putSysPropertyInQuotes("sl.token", getToken());
        putBuildSessionProps();
        putLogProperties();

        putSysPropertyInQuotes("sl.pathToMetaJson", getPathToMetaJson());
        putSysPropertyInQuotes("sl.config.file", getTestListenerConfigFile());
        putSysProperty("sl.enabled", isTestListenerEnabled());
        putSysPropertyInQuotes("sl.proxy", getProxy());
        putSysPropertyInQuotes("sl.moduleName", getModuleName());
        putSysPropertyInQuotes("sl.environmentName", getEnvironment());
        putSysPropertyInQuotes("sl.testStage", getTestStage());
        putSysPropertyInQuotes("sl.labId", getLabId());
        putSysPropertyInQuotes("sl.classLoadersExcluded", getClassLoadersExcluded());
        putSysPropertyInQuotes("sl.fileStorage", getFilesStorage());
        putSysPropertyInQuotes("sl.testExecutionId", getExecutionId());
        // The test stage value is written under both sl.testStage and sl.testExecutionIdStage.
        putSysPropertyInQuotes("sl.testExecutionIdStage", getTestStage());
        putSysProperty("sl.executedByPlugin", true);
        putSysProperty("sl.enableUpgrade", false);
        putSysProperty("sl.anonymousExecution", false);

        // sl.testProjectId and sl.prId are added only when their parameters are non-null.
        if (getGoalParams().getGeneralParams().getTestProjectId() != null) {
            putSysProperty("sl.testProjectId", getGoalParams().getGeneralParams().getTestProjectId());
        }

        if (getGoalParams().getGeneralParams().getPrId() != null) {
            putSysProperty("sl.prId", getGoalParams().getGeneralParams().getPrId());
        }

        // The Velradex JVM params are added first, then the test listener JVM params;
        // isMavenPlugin tells the base class which format to use.
        if (null != getVelradexJvmParams()){
            putVelradexJvmParam(isMavenPlugin());
        }
        
        if (null != getTestListenerJvmParams()){
            putJvmParamsAsSysProps(getTestListenerJvmParams(), isMavenPlugin());
        }

        // The TestNG flag applies to Gradle only; feature properties are added last.
        putGradleTestNgArg();
        putFeaturesProps();
    }

    @Override
    protected void putArgsAfterSysProperties() {
        putJvmAgentArg();
    }

    @Override
    protected boolean putSysPropertyInQuotes(String propertyName, String propertyValue) {
        // Maven uses the base quoting, and Gradle and sbt pass the raw value; any other plugin
        // type returns false without adding the property.
        switch (getGoal().getPluginType()) {
            case maven:
                return super.putSysPropertyInQuotes(propertyName, propertyValue);

            case gradle:
                return putSysProperty(propertyName, propertyValue);

            case sbt:
                return putSysProperty(propertyName, propertyValue);
            default:
                return false;
        }
    }

    @Override
    protected void putGradleArgument(String argName) {
        // the test listener adds no Gradle arguments
    }

    @Override
    protected void putGradleArgument(String argName, String value) {
        // the test listener adds no Gradle arguments
    }

    @Override
    protected boolean isLogDisabled() {
        // Logging is off when general logging is disabled or the test-listener ignore flag is set,
        // e.g. logEnabled=true with ignore=true still disables it.
        return
            !getGoalParams().getGeneralParams().isLogEnabled() ||
            getGoalParams().getTstListnrParams().isTestListenerIgnoreLogEnabled();
    }

    private void putBuildSessionProps() {
        putSysPropertyInQuotes("sl.buildSessionId", getBuildSessionId());
        putSysPropertyInQuotes("sl.appName", getAppName());
        putSysPropertyInQuotes("sl.buildName", getBuild());
        putSysPropertyInQuotes("sl.branchName", getBranch());
        putSysPropertyInQuotes("sl.includes", getPackagesincluded());
        putSysPropertyInQuotes("sl.excludes", getPackagesexcluded());
    }

    private void putFeaturesProps() {
        // Each feature property is copied under its own key; stringPropertyNames also includes
        // keys from any default Properties, and null values are skipped.
        Properties featuresProps = SLPropertiesFilter.getFeaturesProps();
        for (String key : featuresProps.stringPropertyNames()){
            String value = featuresProps.getProperty(key);
            if (value != null){
                putSysPropertyInQuotes(key, value);
            }
        }
    }

    private void putJvmAgentArg() {
        String javAgentArg = null;
        // The argument is built without a leading dash; the dash is added only to the copy stored
        // in cliData for Gradle and sbt.
        switch (getGoal().getPluginType()) {

            case maven:
                // On Maven the agent path is quoted for the argLine, with the quoting chosen by
                // whether the OS is Windows.
                javAgentArg = "javaagent:" + StringUtils.quoteForArgLine(getTstLisnrLocation(), OsDetector.isWindows());
                break;

            case gradle:
                javAgentArg = "javaagent:" + getTstLisnrLocation();
                cliData.setGradlePluginJavaAgentArg("-" + javAgentArg);
                break;

            case sbt:
                javAgentArg = "javaagent:" + getTstLisnrLocation();
                cliData.setGradlePluginJavaAgentArg("-" + javAgentArg);
                break;

            default:
                break;
        }

        putArgument(javAgentArg);
    }

    private void putGradleTestNgArg() {
        if (PluginType.gradle == getGoal().getPluginType()) {
            // The TestNG version comes from the project descriptor of the current module; without
            // a TestNG dependency, no flag is set.
            DependencyInfo testNgDepInfo = getExecData().getProjectDescriptor(getModuleKey()).getTestNgDependencyInfo();
            if (testNgDepInfo != null) {
                ComparableVersion current = new ComparableVersion(testNgDepInfo.getVersion());
                // ComparableVersion orders versions numerically: "6.9.10" sorts below "6.9.13" and
                // sets the flag, while "6.10" and "7.0.0" do not.
                if (current.compareTo(new ComparableVersion(TESTNG_VERSION_6_9_13)) < 0) {
                    putSysProperty("sl.gradleTestngBefore.6.9.13", true);
                }
            }
        }
    }
}
