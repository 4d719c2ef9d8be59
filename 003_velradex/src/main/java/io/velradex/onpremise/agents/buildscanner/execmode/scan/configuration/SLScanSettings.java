/*
 * Combines scan command-line arguments with configuration info and, when a build session id is
 * present, fills missing arguments from build session data fetched through a service proxy.
 * execute() runs fixed steps: it resolves the token and session id, applies the custom filter
 * file, builds the proxy from the resolved token, and then checks validity. Both scanArgs and
 * configurationInfo are changed in place. The session id and session data are also published to
 * AgentIdentificationDataHolder. Without a session id, validity comes from ScanArgsValidator
 * instead.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanArgsValidator;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Complex scan configuration: Properties + Arguments
 *
 */
public class SLScanSettings extends SLBaseSettings {

    private static Logger LOG = LogFactory.getLogger(SLScanSettings.class);

    private final ScanArgsValidator scanArgsValidator = new ScanArgsValidator();
    @Setter
    @Getter
    private ScanModeArguments scanArgs;
    @Setter
    @Getter
    private ScanConfigurationInfo configurationInfo;
    /**
     * A proxy supplied through the setter before execute() is kept; otherwise
     * initBuildSessionIdProxy creates one.
     */
    @Setter
    @Getter
    private BuildSessionServiceProxy buildSessionIdProxy;

    public SLScanSettings(ScanModeArguments scanArgs, ScanConfigurationInfo configurationInfo) {
        this.scanArgs = scanArgs;
        this.configurationInfo = configurationInfo;
    }

    /**
     * Order matters: the proxy is built from the token resolved in the first step, and isValid may
     * call the proxy when a session id exists.
     */
    public boolean execute() {
        initTokenAndBuildSessionId();
        initCustomFilterFile();
        initBuildSessionIdProxy();

        return isValid();
    }

    /**
     * With an empty session id the result is the validator's verdict, with errors logged;
     * otherwise the result depends only on whether session data could be fetched.
     */
    protected boolean isValid() {
        if (configurationInfo == null) return false;

        if (StringUtils.isNullOrEmpty(scanArgs.getBuildSessionId())) {
            ValidationResult validationResult = scanArgsValidator.validate(scanArgs);
            logProblems(validationResult);
            return validationResult.isValid();
        }

        //the following flow is executed only when using BuildSessionId
        LOG.debug("setting sl-metadata buildSessionId: '{}'", scanArgs.getBuildSessionId());
        // The id is published before the fetch, so it stays set even when
        // updateArgumentsByBuildSessionId returns false.
        AgentIdentificationDataHolder.setBuildSessionId(scanArgs.getBuildSessionId());
        return updateArgumentsByBuildSessionId();
    }

    /**
     * The default session id file is used only when both the id and its file are empty.
     */
    protected void initTokenAndBuildSessionId() {
        // If buildSessionIdFile and buildSessionId are both null or empty, set buildSessionIdFile to the value of DefaultFileResolver.resolveBldSessionId()
        if (StringUtils.isNullOrEmpty(scanArgs.getBuildSessionIdFile()) && StringUtils.isNullOrEmpty(scanArgs.getBuildSessionId())) {
            this.LOG.info("Auto-detected buildSessionIdFile");
            scanArgs.setBuildSessionIdFile(DefaultFileResolver.resolveBldSessionId());
        }

        // Token and session id are each resolved from their direct value and their file.
        scanArgs.setToken(ArgumentFileReader.resolve(scanArgs.getToken(), scanArgs.getTokenFile()));
        scanArgs.setBuildSessionId(ArgumentFileReader.resolve(scanArgs.getBuildSessionId(), scanArgs.getBuildSessionIdFile()));

        // The resolved values are copied so configurationInfo and scanArgs agree.
        configurationInfo.setToken(scanArgs.getToken());
        configurationInfo.setBuildSessionId(scanArgs.getBuildSessionId());
    }

    /**
     * A non-empty CLI value wins over the configured one, and an empty CLI value leaves the
     * configured one unchanged. For example, argument "a.txt" with configured "b.txt" sets "a.txt"
     * and logs the override.
     */
    private void initCustomFilterFile() {
        String argValue = scanArgs.getCustomFilterFile();
        String configValue = configurationInfo.getCustomFilterFile();
        if (StringUtils.isNotEmpty(argValue)) {
            configurationInfo.setCustomFilterFile(argValue);
            if (StringUtils.isNotEmpty(configValue)) {
                this.LOG.info("The 'customFilterFile' CLI argument '{}' overrides provided '-D{}={}'", argValue, "sl.customFilterFile", configValue);
            }
        }
    }

    /**
     * The proxy is created only when none is already set.
     */
    private void initBuildSessionIdProxy() {
        if (buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(scanArgs.getToken(), configurationInfo.getServer(), configurationInfo.getProxy());
        }
    }

    /**
     * A null result from the proxy returns false, and then no arguments are filled and the holder
     * is not updated.
     */
    protected boolean updateArgumentsByBuildSessionId() {
        BuildSessionData buildSessionData = getBuildSessionData();
        if (buildSessionData == null) return false;
        
        setArgumentsBySessionId(buildSessionData);
        LOG.debug("setting sl-metadata buildSessionData: '{}' '{}' '{}' '{}'", buildSessionData.getAppName(), buildSessionData.getBranchName(), buildSessionData.getBuildName(), buildSessionData.getBuildSessionId());
        AgentIdentificationDataHolder.setBuildSessionData(buildSessionData);
        
        return true;
    }

    private void logProblems(ValidationResult argumentsValidationResult) {
        boolean isValid = argumentsValidationResult.isValid();
        if (!isValid) {
            this.CONSOLE_LOG.error("Invalid configuration:");
            argumentsValidationResult.logErrors(CONSOLE_LOG);
        }
    }

    protected BuildSessionData getBuildSessionData() {
        String buildSessionId = scanArgs.getBuildSessionId();
        return buildSessionIdProxy.getBuildSessionData(buildSessionId);
    }

    /**
     * Session data fills only fields left empty, so explicit arguments always win. App, build and
     * branch names are written to both scanArgs and configurationInfo.
     */
    private void setArgumentsBySessionId(BuildSessionData buildSessionData) {
        if (StringUtils.isNullOrEmpty(scanArgs.getAppname())) {
            scanArgs.setAppname(buildSessionData.getAppName());
            configurationInfo.setAppName(buildSessionData.getAppName());
        }

        if (StringUtils.isNullOrEmpty(scanArgs.getBuild())) {
            scanArgs.setBuild(buildSessionData.getBuildName());
            configurationInfo.setBuildName(buildSessionData.getBuildName());
        }

        if (StringUtils.isNullOrEmpty(scanArgs.getBranch())) {
            scanArgs.setBranch(buildSessionData.getBranchName());
            configurationInfo.setBranchName(buildSessionData.getBranchName());
        }

        AdditionalArgumentsData additionalParams = buildSessionData.getAdditionalParams();

        String packagesIncluded = scanArgs.getPackagesIncluded();
        boolean isPackagesIncludedEmpty = StringUtils.isNullOrEmpty(packagesIncluded);
        // The session value is used only when the argument is empty and the session value is not.
        // For example, argument "" with session "com.acme" gives "com.acme".
        boolean useBuildSessionPackagesIncluded = isPackagesIncludedEmpty && !StringUtils.isNullOrEmpty(additionalParams.getPackagesIncluded());
        if (useBuildSessionPackagesIncluded) {
            scanArgs.setPackagesIncluded(additionalParams.getPackagesIncluded());
        }

        // The session exclusions replace the argument only when it equals this exact text, spacing
        // included, so any other list is kept.
        boolean isDefaultPackagesExcluded = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*".equals(scanArgs.getPackagesExcluded());
        boolean useBuildSessionPackagesExcluded = isDefaultPackagesExcluded && !StringUtils.isNullOrEmpty(additionalParams.getPackagesExcluded());
        if (useBuildSessionPackagesExcluded) {
            scanArgs.setPackagesExcluded(additionalParams.getPackagesExcluded());
        }
    }
}
