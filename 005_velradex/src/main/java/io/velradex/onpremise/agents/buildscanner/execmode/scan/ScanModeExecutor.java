/*
 * Runs the scan mode of the build scanner. It normalizes the path arguments, loads and checks the
 * scan configuration, sets up event reporting and remote configuration, validates the
 * integration-build component input, collects Git data, and then scans and sends the build map.
 * isValidConfiguration fills configurationInfo and collectGitData fills gitController, and later
 * steps read both, so execute has to keep its call order. scanFiles either hands the whole job to
 * a ForkJoinScanner for partial mapping, or scans with FilesScanner and sends one result through
 * BuildMappingServiceProxyHandler.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.ForkJoinScanner;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildMappingServiceProxyHandler;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.SLScanSettings;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationManager;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScmInputHandler;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodHashingStringNotifier;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;

public class ScanModeExecutor extends ModeExecutor<ScanModeArguments>
        implements ConfigurationListener<ScanConfigurationInfo> {
    private static final String FAILURE = "Failure.";
    private static final Logger LOG = LogFactory.getLogger(ScanModeExecutor.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final String INVALID_CONFIG_CANNOT_SCAN =  "Cannot scan files due to invalid configuration";
    protected static final String INVALID_DEPS_INPUT_CANNOT_SCAN = "Cannot scan integration build due to invalid depencdencies input, ";

    @Deprecated
    public static final String REPORT_EMPTY_MODULE_PROPERTY = "sl.reportEmptyModule";

    @Getter
    private ScanConfigurationInfo configurationInfo; // will be filled during the config check validation
    /**
     * Only collectGitData sets this. scanFiles passes it on to the scanner or to the proxy
     * handler, so it is still null if scanFiles runs before collectGitData.
     */
    private GitController gitController;

    public ScanModeExecutor(ScanModeArguments arguments) {
        super(arguments);
    }


    /**
     * Returns false when the configuration or the component input is invalid; otherwise returns
     * whatever scanFiles returns.
     */
    @Override
    public boolean execute() {
        normalizePathArgs();

        // check that the configuration is ok
        if (!isValidConfiguration()) {
            // This runs before initEventController, so the start error is sent with a fresh
            // descriptor and a configuration that may be null.
            notifyStartError(INVALID_CONFIG_CANNOT_SCAN);
            CONSOLE_LOG.status(FAILURE);

            return false;
        }

        // init agent-events component - for build mapping events and errors reporting
        AgentLifeCycle.initEventController(new AgentDescriptorByScanArgsCreator(getArguments(), true), configurationInfo);

        // Registers this executor as a listener, so onConfigurationChanged is called when the
        // remote configuration handler reports a change.
        tryToApplyRemoteConfiguration();

        // process and validate input for integrative module - the relevant dependencies data will be used later for scanning
        // and data sending
        ComponentsInputHandler componentsInputHandler =
                new ComponentsInputHandler(getArguments().getComponentArguments(), false);
        ValidationResult componentsValidationResult = componentsInputHandler.processAndValidate();
        if (!componentsValidationResult.isValid()) {
            // handleInvalidResult logs the combined message, reports it as a start error and
            // returns false, which ends execute at this point.
            return handleInvalidResult(componentsValidationResult, INVALID_DEPS_INPUT_CANNOT_SCAN);
        }
        // Saves the validated components on the arguments, where the later scanning and sending
        // code reads them.
        getArguments().setIntegBuildDependencies(componentsInputHandler.getComponents());

        AgentLifeCycle.notifyStart(true);
        // Has to run before scanFiles, because scanFiles gives gitController to ForkJoinScanner or
        // to BuildMappingServiceProxyHandler.
        collectGitData();
        return scanFiles();
    }


    private void collectGitData(){
        gitController = GitController.createInstance(
                new ScmInputHandler(getArguments(), configurationInfo).createGitWorkConfiguration(),
                AgentLifeCycle.INSTANCE.getEventsController());

        gitController.collectGitData();
    }


    /**
     * Adds the validation errors after the given prefix, prints the result to the console and
     * reports it as a start error. It always returns false, so callers can return its value
     * directly.
     */
    private boolean handleInvalidResult(ValidationResult invalidResult, String errorMsg){
        String error = errorMsg + invalidResult.toStringErrors();
        CONSOLE_LOG.error(error);
        notifyStartError(error);

        return false;
    }


    /**
     * Public hook that lets callers report an exception through AgentLifeCycle under this class.
     */
    public void notifyUnexpectedError(Exception e) {
        AgentLifeCycle.notifyException(ScanModeExecutor.class, "Unexpected error on scanning", e);
    }


    private void notifyStartError(String error) {
        AgentLifeCycle.notifyStartError(new AgentDescriptorByScanArgsCreator(getArguments()), configurationInfo, error);
    }

    /**
     * The workspace path is always normalized, while the source path is normalized only when it is
     * not empty. If a directory does not exist, the argument is set to null.
     */
    protected void normalizePathArgs() {
        getArguments().setWorkspacePath(normalizePathArg(getArguments().getWorkspacePath(), "workspacepath"));

        if (StringUtils.isNotEmpty(getArguments().getSourcePath())){
            getArguments().setSourcePath(normalizePathArg(getArguments().getSourcePath(), "sourcePath"));
        }
    }

    /**
     * Side effect: stores the loaded configuration in configurationInfo. SLScanSettings then
     * checks the arguments against it, and its execute result decides validity.
     */
    protected boolean isValidConfiguration() {
        configurationInfo = loadConfiguration();

        SLScanSettings settings = new SLScanSettings(getArguments(), configurationInfo);
        return settings.execute();
    }

    protected boolean scanFiles() {
        // sl.partialBuildMapping: the build map is scanned in parallel and sent in parts
        if (configurationInfo.isPartialBuildMapping() && isScanDemanded()) {
            return new ForkJoinScanner(getArguments(), configurationInfo, gitController).execute();
        }
        LOG.debug("Start scanning classes signatures ...");
        BuildScanData buildScanData;

        // When no scan is demanded, an empty BuildScanData is still sent to the server below.
        if (!isScanDemanded()){
            buildScanData = new BuildScanData();
        }else {
            FilesScanner scanner = new FilesScanner(getArguments(), configurationInfo);
            buildScanData = scanner.scan();
            // The scanned signatures are logged only when the scan found something.
            if (!buildScanData.isEmpty()) {
                LOG.info("Scanned classes signatures(size={}) in sources directory '{}':\n{}",
                        buildScanData.getClassSignatures().size(), buildScanData.getSourcesDirectory(), ToStringFormatter.toStringCompact(buildScanData.getClassSignatures().values()));
            }
        }
        boolean scanResult = sendBuildMappingToServer(configurationInfo, buildScanData);
        // This only produces an event when the module name is empty, and it reports the send
        // result as the build status.
        reportEndOfBuildForEmptyModule(scanResult);


        return scanResult;
    }

    protected boolean sendBuildMappingToServer(ScanConfigurationInfo configurationInfo, BuildScanData buildScanData){
       BuildMappingServiceProxyHandler buildMappingProxy = new BuildMappingServiceProxyHandler(getArguments(), configurationInfo, gitController);
       return buildMappingProxy.sendBuildScanData(buildScanData);
    }

    /**
     * Returns null when the resolved directory does not exist, the original string when it is
     * already absolute, and otherwise the absolute form. For example, "out" resolving to an
     * existing "/work/out" returns "/work/out".
     */
    protected String normalizePathArg(String pathArg, String argName) {
        String absolutePathArg = FileAndFolderUtils.resolveAbsolutePath(pathArg);
        if (!FileAndFolderUtils.isFolderExists(absolutePathArg)){
            CONSOLE_LOG.info(
                    "Invalid '{}' '{}' was provided: directory '{}' does not exist; build files scanning cannot be done",
                    argName, pathArg, absolutePathArg);
            return null;
        }
        if (pathArg.equals(absolutePathArg)){
            LOG.info("Using the original '{}':'{}'", argName, pathArg);
            return pathArg;
        }

        LOG.info("The relative '{}':'{}' was replaced by the absolute path:'{}'", argName, pathArg, absolutePathArg);
        return absolutePathArg;
    }

    protected ScanConfigurationInfo loadConfiguration(){
        // Fails only when the token data is invalid and no customer id is given; either one alone
        // lets loading go on.
        if(!getTokenData().isValid() && StringUtils.isNullOrEmpty(getArguments().getCustomerId())){
            CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, "Invalid configuration. Missing 'token' or 'tokenFile'. Please use one of them. If you are missing this information, please contact support@velradex.io");
            return null;
        }
        ScanConfigurationManager confManager = new ScanConfigurationManager(getArguments());
        return confManager.getOrLoadConfiguration();
    }

    private void tryToApplyRemoteConfiguration() {
        RemoteConfigurationHandler<ScanConfigurationInfo> configurationHandler = new RemoteConfigurationHandler<>(configurationInfo);
        configurationHandler.addListener(this);
        configurationHandler.execute();
    }

    /**
     * Builds the end-of-build event from the customer id in the token data and the app name, build
     * and branch arguments. The status carries scanResult together with 0L and null.
     */
    protected void reportEndOfBuildForEmptyModule(boolean scanResult) {
        if (StringUtils.isNullOrEmpty(getArguments().getModuleName())) {
            LOG.info("Module name is empty, sending end-of-build ...");
            AgentLifeCycle.notifyBuildEnd(new EndBuildEventRequest(
                    getTokenData().getCustomerId(),
                    getArguments().getAppname(),
                    getArguments().getBuild(),
                    getArguments().getBranch(),
                    new EndBuildEventRequest.EventStatus(scanResult, 0L, null)
            ));
        }
    }

    /**
     * Each time it returns false, it logs the same message to the console and as a warning. A
     * build counts as integrative when the component arguments have file input or values input.
     */
    private boolean isScanDemanded() {
        if (isReportEmptyModulePropertyTrue() || isIntegrativeBuild()){
            String msg = "Empty module or integrative build - scanning will not be done";
            CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, msg);
            LOG.warn(msg);

            return false;
        }
        return true;
    }

    @Deprecated
    private boolean isReportEmptyModulePropertyTrue() {
        return SystemPropertiesHelper.getBoolProperty(REPORT_EMPTY_MODULE_PROPERTY);
    }

    private boolean isIntegrativeBuild() {
        return getArguments().getComponentArguments().hasFileInput() || getArguments().getComponentArguments().hasValuesInput();
    }

    /**
     * The new configuration object is ignored; the method only tells MethodHashingStringNotifier
     * that a change happened.
     */
    @Override
    public void onConfigurationChanged(ScanConfigurationInfo configuration) {
        MethodHashingStringNotifier.onConfigurationChanged();
    }
}
