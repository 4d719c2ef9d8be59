package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.logging.DefaultLogManager;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.onpremise.agents.plugin.logging.MavenLogWrapper;
import io.velradex.onpremise.agents.plugin.surefire.PluginsHandler;
import io.velradex.plugins.engine.api.DependencyInfo;
import io.velradex.plugins.engine.api.ExecutionStage;
import io.velradex.plugins.engine.api.PluginEngine;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;
import io.velradex.plugins.engine.lifecycle.BuildEndListener;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;
import io.velradex.plugins.engine.utils.FilesStorageGoalHelper;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.Data;
import lombok.ToString;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Plugin;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;

/**
 * The base class of all plugin's goals.
 */
@Data
public abstract class VelraDexMojo extends AbstractMojo implements PluginGoal, BuildEndListener {

    public static final String VELRADEX_MAVEN_PLUGIN = "velradex-mvn-plugin";
    public static final String POM_PACKAGING_VALUE = "pom";

    private PluginEngine pluginEngine = new PluginEngineHandler();
    private Logger logger;
    private PluginsHandler pluginsHandler;

    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    // plugin config parameters
    @ToString.Exclude
    @Parameter
    private String token; //Velradex token provided by Velradex server

    @Parameter
    private String tokenFile; //Path to Velradex token file.

    @Parameter
    private String customerid;

    @Parameter
    private String server; //Velradex server endpoint.

    @Parameter
    private String proxy; //URL for proxy to connect to Velradex server

    @Parameter(defaultValue = "${project.build.outputDirectory}")
    private String workspacepath; //The physical path to the root directory of source code of your application (where its binary files are located)

    @Parameter
    private boolean createBuildSessionId;

    @Parameter
    private String buildSessionId;

    @Parameter
    private String buildSessionIdFile;

    @Parameter
    private String appName; //optional Override VelraDex project name

    @Parameter
    private boolean moduleNameArtifactId;

    @Parameter
    private String environment; //optional VelraDex environment

    @Parameter
    private String branch; //optional VelraDex Branch name

    @Parameter
    private String build; //The specific build name for VelraDex report

    @Parameter
    private String packagesincluded; //Comma separated list of java package patterns to be included in the instrumentation process (Supports wildcards * or ?)

    @Parameter
    private String packagesexcluded; //Comma separated list of java package patterns to be excluded from the instrumentation process (Supports wildcards * or ?)

    @Parameter
    private boolean createPRBuildSessionId;

    @Parameter
    private String repositoryUrl; //Your pull request's repo URL

    @Parameter
    private int pullRequestNumber; //Your pull request number inside the repository

    @Parameter
    private String latestCommit; //Your pull request's latest commit in the source branch

    @Parameter
    private String targetBranch; //Your pull request's target branch

    @Parameter
    private String prId; //Your PR Build Session Id (for update requests)

    @Parameter
    private String filesincluded; //Comma separated pattern of files included for instrumentation. Patterns should look like group1/group2, or group
    // with wildcard for any sub folder

    @Parameter
    private String filesexcluded; //Comma separated pattern of files excluded from instrumentation. Patterns should look like group1/group2, or group
    // with wildcard for any sub folder

    @Parameter(defaultValue = "true")
    private boolean recursive; //Instruct the plugin whether to scan packages and sub-packages recursively

    @Parameter
    private boolean logEnabled;

    @Parameter
    private boolean logPluginMinimal;

    @Parameter
    private String logLevel;

    @Parameter
    private boolean logToFile;

    @Parameter
    private boolean logToConsole;

    @Parameter
    private String logFolder; //The folder to store the log file

    @Parameter(defaultValue = "${java.home}/bin/java")
    private String javaPath; //Java executable path

    @Parameter
    private String filesStorage; //File path or folder where to store scanned sources

    @Parameter
    private Map<String, Object> metadata;

    @Parameter
    private Map<String, ?> velradexJvmParams;

    @Parameter
    private String overrideMetaJsonPath;

    @Parameter
    private boolean includeResources;

    @Parameter
    private String collectorUrl; //Optional: Collector api of Velradex server

    @Parameter
    private boolean includeTokenResource;

    @Parameter
    private boolean includeConfigLambdaResource;

    @Parameter
    private String buildScannerJar;

    @Parameter
    private String testListenerJar;

    @Parameter
    private String testStage;

    @Parameter
    private String testProjectId;

    @Parameter
    private String labId;

    @Parameter
    private boolean createExecutionId;

    @Parameter
    private boolean runTestOnly;

    @Parameter
    private boolean runScanOnly;

    @Parameter
    private boolean runFunctionalTests;

    @Parameter(defaultValue = "${session}", readonly = true)
    private MavenSession session;
    private String velradexPluginVersion;
    private PluginParameters params;

    @Override
    public PluginType getPluginType() {
        return PluginType.maven;
    }

    @Override
    public String getBuildToolVersion() {
        // Reads maven.version from the system properties of the project-building request, and
        // returns null if it is absent.
        return project.getProjectBuildingRequest()
                .getSystemProperties()
                .getProperty("maven.version");
    }

    public void execute() {
        boolean goalExecutedOk = false;
        try {
            // perform goal only if initialization success
            if (getExecData().getExecStage() != ExecutionStage.initFailed) {
                // goalExecutedOk stays false when executePluginGoal throws, so the skip message in
                // finally is logged for exceptions as well as for a false result.
                goalExecutedOk = executePluginGoal();
            } else {
                // all arglines are empty
                setEmptyArgLinesWhenIntegrationDisabled();
            }
        } catch (Exception ex) {
            logger.info("Unexpected exception, failed execute {}; proceed build without Velradex", getInternalName());
        } finally {
            // Runs in finally so the realm is recorded whether the goal succeeded, failed, was
            // skipped by init failure, or threw.
            recordAdditionalPluginRealm();

            if(goalExecutedOk == false) {
                logger.info("{} due to '{}' goal failure", "skip VELRADEX integration", getMojoName());
            }
        }
    }

        /**
         *     When init failed, all integration goals are disabled and resulting args lines are empty
         */
    private void setEmptyArgLinesWhenIntegrationDisabled(){
        // Returns without setting arglines when the handler is missing, which is the case when
        // setProject was never called.
        if (pluginsHandler == null) { // should never happen, but just in case
            return;
        }
        pluginsHandler.setMissingArgLinesForDisabledIntegration();
    }

    private void recordAdditionalPluginRealm() {
        try {
            // Any exception here is swallowed after an optional warning, so realm recording can
            // never change the build outcome. The logger may still be null if setProject was never
            // called.
            PluginRealmRegistry.observe(session, getExecData().getBuildSessionId(), getModuleKey(), logger);
        } catch (Exception e) {
            // Do not fail the build because of VelraDex-specific ClassRealm instrumentation.
            if (logger != null) {
                logger.warn("Failed to record additional VelraDex plugin realm", e);
            }
        }
    }

    protected abstract boolean executePluginGoal();

    protected abstract String getMojoName();

    @Override
    public String getName() {
        return getMojoName();
    }

    public String getInternalName() {
        return String.format("%s - project:%s, mojo:%s, session:%s",
                getModuleName(), getMojoName(), toStringInstanceShort(this), toStringInstanceShort(session));
    }

    protected String toStringInstanceShort(Object instance) {

        // return only the part after the last dot
        if (instance != null) {
            String instStr = instance.toString();
            int lastDotIndex = instStr.lastIndexOf(".");
            // A trailing dot, or no dot at all, returns the whole string, so the result is never
            // empty for a non-empty input. Example: "a.b.Foo@1f" gives "Foo@1f".
            if (lastDotIndex != -1 && lastDotIndex < instStr.length() - 1) {
                String subst = instStr.substring(lastDotIndex + 1);
                return subst;
            } else {
                return instStr;
            }
        }
        // A null instance yields null, which String.format in getInternalName prints as "null".
        return null;
    }

    @Override
    public void initGoalInternals() {
        // Configurations are detected before the input is normalized, and the events listener is
        // initialized last, after the log settings are final.
        pluginsHandler.detectConfigurations();
        normalizeInput();
        MavenEventsListener.INSTANCE.initialize(session, this);
    }

    @Override
    public boolean postExecute() {
        return true;
    }

    @Override
    public void onFailure() {
        // Marks VelraDex as disabled in the project properties using the current exec-data token.
        pluginsHandler.updateProperties(PluginsHandler.VELRADEX_DISABLED, getExecData().getToken(), false);
    }

    @Override
    public String getModuleName() {
        // Notice: we are talking here about Build Module, not VelraDex module

        if (moduleNameArtifactId) {
            return project.getArtifactId();
        }
        return project.getName();
    }

    @Override
    public String getModuleKey() {
        // The key is built from groupId and artifactId, independent of the moduleNameArtifactId
        // setting.
        return MavenProjectKeys.moduleKey(project.getGroupId(), project.getArtifactId());
    }

    @Override
    public ProjectDescriptor getProjectDescriptor() {
        // Must run before velradexPluginVersion is passed to ProjectDescriptor below, because
        // building the plugin data is what sets that field.
        List<DependencyInfo> pluginsDeps = buildProjectPluginsData();
        List<DependencyInfo> projectDeps = buildProjectDependencyData();
        return new ProjectDescriptor(
                VELRADEX_MAVEN_PLUGIN,
                velradexPluginVersion,
                this.getModuleName(),
                this.getModuleKey(),
                project.getVersion(),
                project.getProperties(),
                project.getBuild().getSourceDirectory(),
                (project.getBasedir() != null ? project.getBasedir().getAbsolutePath() : null),
                project.getBuild().getOutputDirectory(),
                projectDeps,
                pluginsDeps);
    }

    @Override
    public ModuleDependencies getModuleDependencies() {
        ModuleDependencyHelper moduleDependencyHelper = new ModuleDependencyHelper();
        MavenProject rootProject = project;
        // A module with no collected sub-projects is treated as a leaf. Its parent becomes the
        // root only when that parent has collected projects, so dependencies are gathered across
        // the whole reactor rather than one module.
        if ((project.getCollectedProjects() == null || project.getCollectedProjects().size() == 0) && project.getParent() != null) {
            if ((project.getParent().getCollectedProjects() != null && project.getParent().getCollectedProjects().size() > 0)) {
                rootProject = project.getParent();
            }
        }
        getLogger().info("Collecting module dependencies for project {}", rootProject.getName());
        return moduleDependencyHelper.getModuleDependencies(rootProject);
    }

    @Override
    public void notifyBuildEndInfo(BuildEndInfo buildEndInfo, Map<String, String> buildTags) {
        pluginEngine.notifyBuildEnd(this, buildEndInfo, buildTags);
    }

    @Override
    public Logger getPluginLogger() {
        return getLogger();
    }

    public String getProjectProperty(String propKey) {
        // Before setProject is called, reads return null and writes are ignored rather than
        // failing.
        if (project != null) {
            return project.getProperties().getProperty(propKey);
        }
        return null;
    }

    /**
     * Project is saved out of known Mojo fields, so appropriate setter is created.
     * Sets up logging and the plugins handler of the project before storing it.
     * @param project of currently executing goal by mojo
     */
    public void setProject(MavenProject project) {
        // Logging must be set up before the handler is fetched, because the logger passed to
        // getOrCreateTestPluginsHandler would otherwise be null.
        setupLogging();
        // The handler comes from a session-wide extension keyed by project, so repeated setProject
        // calls for the same project may share one handler.
        this.pluginsHandler = MavenSessionExtension.INSTANCE.getOrCreateTestPluginsHandler(project, logger);
        this.project = project;
    }

    public void setProjectProperty(String propKey, String propValue) {
        if (project != null) {
            project.getProperties().setProperty(propKey, propValue);
        }
    }

    /**
     * Normalizes the input parameters; currently only the log settings.
     */
    public void normalizeInput() {
        normalizeLogSettings();
    }

    protected PluginExecData getExecData() {
        return BuildLifeCycle.getExecData();
    }

    protected Properties getProjectProperties() {
        return project.getProperties();
    }

    protected List<DependencyInfo> buildProjectDependencyData() {
        List<DependencyInfo> dependenciesData = new ArrayList<>();
        for (Dependency d : project.getDependencies()) {
            dependenciesData.add(new DependencyInfo(d.getGroupId(), d.getArtifactId(), d.getVersion()));
        }

        return dependenciesData;
    }

    protected List<DependencyInfo> buildProjectPluginsData() {
        List<DependencyInfo> pluginsData = new ArrayList<>();
        for (Plugin p : project.getBuildPlugins()) {
            pluginsData.add(new DependencyInfo(p.getGroupId(), p.getArtifactId(), p.getVersion()));
            // Any build plugin whose artifactId contains "velradex" sets the version. If several
            // match, the last one wins. If none match, the version stays as previously set,
            // possibly null. getProjectDescriptor calls this before reading the version.
            if (p.getArtifactId().contains("velradex")) {
                velradexPluginVersion = p.getVersion();
            }
        }

        return pluginsData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized PluginParameters getParams() {
        // Parameters are built lazily and only once. Fields changed after the first call are not
        // reflected. The method is synchronized so concurrent first calls cannot build two
        // instances.
        if (params == null) {
            params = new PluginParameters();
            initParams();
        }

        return params;
    }

    protected void initParams() {
        params.getGeneralParams().setToken(token);
        params.getGeneralParams().setTokenFile(tokenFile);
        params.getGeneralParams().setCustomerId(customerid);
        params.getGeneralParams().setServer(server);
        params.getGeneralParams().setProxy(proxy);
        params.getGeneralParams().setWorkspacepath(workspacepath);
        params.getGeneralParams().setCreateBuildSessionId(createBuildSessionId);
        params.getGeneralParams().setBuildSessionId(buildSessionId);
        params.getGeneralParams().setBuildSessionIdFile(buildSessionIdFile);
        params.getGeneralParams().setAppName(appName);
        params.getGeneralParams().setEnvironment(environment);
        params.getGeneralParams().setBranch(branch);
        params.getGeneralParams().setBuild(build);
        params.getGeneralParams().setPackagesIncluded(packagesincluded);
        params.getGeneralParams().setPackagesExcluded(packagesexcluded);
        params.getGeneralParams().setCreatePRBuildSessionId(createPRBuildSessionId);
        params.getGeneralParams().setRepositoryUrl(repositoryUrl);
        params.getGeneralParams().setPullRequestNumber(pullRequestNumber);
        params.getGeneralParams().setLatestCommit(latestCommit);
        params.getGeneralParams().setTargetBranch(targetBranch);
        params.getGeneralParams().setFilesincluded(filesincluded);
        params.getGeneralParams().setFilesexcluded(filesexcluded);
        params.getGeneralParams().setRecursive(recursive);
        params.getGeneralParams().setLogEnabled(logEnabled);
        params.getGeneralParams().setLogPluginMinimal(logPluginMinimal);
        params.getGeneralParams().setLogLevel(logLevel);
        params.getGeneralParams().setLogToFile(logToFile);
        params.getGeneralParams().setLogToConsole(logToConsole);
        params.getGeneralParams().setLogFolder(logFolder);
        params.getGeneralParams().setJavaPath(javaPath);
        // The files-storage value is normalized against this mojo before it is stored, unlike the
        // other fields, which are copied as given.
        params.getGeneralParams().setFilesStorage(FilesStorageGoalHelper.normalizeFilesStorage(this, filesStorage));
        params.getGeneralParams().setMetadata(metadata);
        params.getGeneralParams().setVelradexJvmParams(velradexJvmParams);
        params.getGeneralParams().setOverrideMetaJsonPath(overrideMetaJsonPath);
        params.getGeneralParams().setIncludeResources(includeResources);
        params.getGeneralParams().setIncludeTokenResource(includeTokenResource);
        params.getGeneralParams().setIncludeConfigLambdaResource(includeConfigLambdaResource);
        params.getGeneralParams().setBuildScannerJar(buildScannerJar);
        params.getGeneralParams().setTestListenerJar(testListenerJar);
        params.getGeneralParams().setTestStage(testStage);
        params.getGeneralParams().setLabId(labId);
        params.getGeneralParams().setCreateExecutionId(createExecutionId);
        params.getGeneralParams().setRunScanOnly(runScanOnly);
        params.getGeneralParams().setRunTestOnly(runTestOnly);
        params.getGeneralParams().setRunFunctionalTests(runFunctionalTests);
        params.getGeneralParams().setCollectorUrl(collectorUrl);
        params.getGeneralParams().setTestProjectId(testProjectId);
        params.getGeneralParams().setPrId(prId);
    }

    /**
     * Disables logging when logLevel is OFF; otherwise makes sure that some log destination is enabled.
     */
    private void normalizeLogSettings(){
        // if logLevel is OFF, turn off the logging
        Level level = Level.get(logLevel);
        // Level OFF forces logEnabled to false regardless of the configured value.
        if (Level.OFF.equals(level)) {
            logger.info("missing 'logEnabled' parameter was set to '{}' due to logLevel '{}'", false, logLevel);
            logEnabled = false;
        }

        // check destination
        if (!logEnabled) {
            return;
        }

        // If file logging is on, the console setting is left as configured. Only when both
        // destinations are off is the console forced on, so enabled logging always has at least
        // one destination.
        if (logToFile)
            return;
        // here we have only logToFile turned off
        if (!logToConsole) {
            logToConsole = true;
            logger.info("missing 'logToConsole' parameter was set to '{}'", true);
        }
    }

    /**
     * Sets the console log level and binds the plugin logger as the framework logger.
     */
    public void setupLogging() {
        Level level = this.logPluginMinimal ? Level.OFF : Level.INFO;
        LogFactory.setConsoleLogLevel(level);
        // The console level is reapplied on every call, but the logger and log-manager binding are
        // created only once per mojo instance. A later change to logPluginMinimal affects the
        // level but not the wrapper's verbose flag.
        if (logger != null) {
            return;
        }
        logger = new MavenLogWrapper(this.getLog(), !this.logPluginMinimal);
        // Every framework logger, by class or by name, resolves to this mojo's single logger, so
        // all agent output goes through the Maven log.
        LogFactory.bindLogManager(new DefaultLogManager() {
            @Override
            public io.velradex.dependencies.org.slf4j.Logger getFrameworkLogger(Class<?> clazz) {
                return LogUtil.toFrameworkLogger(VelraDexMojo.this.logger);
            }

            @Override
            public io.velradex.dependencies.org.slf4j.Logger getFrameworkLogger(String name) {
                return LogUtil.toFrameworkLogger(VelraDexMojo.this.logger);
            }
        });
    }

    @Override
    public String locateFile(String agentPathInput) {

        // A null input returns null without logging.
        if (agentPathInput == null) {
            return null;
        }

        // If the path is absolute return it.
        Path path = Paths.get(agentPathInput);
        if (path.isAbsolute()) {
            // An absolute path is returned unchanged, even if it does not exist.
            return agentPathInput;
        }

        // Check if the path exists relative to the 'basedir' of the project
        // or of one of its parents.
        MavenProject currentProject = getProject();
        // Walks up the parent chain and returns the first existing match, so a file in a nearer
        // module wins over one in an ancestor. getBasedir() is dereferenced without a null check
        // on each project in the chain.
        while (currentProject != null) {
            String baseDirPath = currentProject.getBasedir().getPath();
            // normalize() collapses "." and ".." segments, so an input like "../agent.jar"
            // resolves against the base directory before the existence check.
            String filePathRelativizedToBaseDir = Paths.get(baseDirPath, agentPathInput).normalize().toString();
            if (new File(filePathRelativizedToBaseDir).exists()) {
                getLogger().info("agent jar found in parent dir " + filePathRelativizedToBaseDir);
                return filePathRelativizedToBaseDir;
            }
            currentProject = currentProject.getParent();
        }

        // Logged only after every ancestor has been tried.
        getLogger().warn("failed to resolve agent path for the input relative path " + agentPathInput);
        return null;
    }

    @Override
    public String getSourceDirectory() {
        String fullSourceDirectory = project.getModel().getBuild().getSourceDirectory();
        // Any path containing "/src/main" or "\src\main" counts as the default layout and yields
        // null, even a subfolder such as src/main/other. Both separators are checked so Windows
        // and Unix paths match.
        if (fullSourceDirectory == null || fullSourceDirectory.contains("/src/main") || fullSourceDirectory.contains("\\src\\main")) {
            return null; // src/main is the default directory - so we don't need to pass any value in this case
        }
        String basedir = project.getBasedir().getAbsolutePath();
        int basedirLength = basedir.length();
        int fullSourceDirectoryLength = fullSourceDirectory.length();
        // Strips the base directory prefix by length only, without checking that the source path
        // starts with it. Example: basedir "/w/app" (6 chars) and source "/w/app/code" give
        // "/code". A source path no longer than basedir yields null.
        return basedirLength < fullSourceDirectoryLength ? fullSourceDirectory.substring(basedirLength) : null;
    }
}
