/*
 * Prepares and checks scan arguments before a scan runs. execute first resolves the token and
 * build session id, reading them from their files and using a default session-id file when neither
 * an id nor a file was given. It then validates. Without a session id, ScanArgsValidator checks
 * the arguments and prints its errors to the console log. With a session id, session data fetched
 * from the server through a proxy fills in the app name, build, branch and package filters. The
 * ScanModeArguments object passed in is changed in place through its setters.
 */
package io.velradex.onpremise.agents.buildscanner.main;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.ConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanArgsValidator;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

public class SLScanSettings extends SLBaseSettings {
    static Logger LOG = LogFactory.getLogger(SLScanSettings.class);

    private final ScanArgsValidator scanArgsValidator = new ScanArgsValidator();
    @Getter
    private ScanModeArguments scanArgs;
    /**
     * Supplies the server and proxy used for the session lookup; if it is null, validation fails
     * at once.
     */
    private ConfigurationInfo configurationInfo;

    public SLScanSettings(ScanModeArguments scanArgs, ConfigurationInfo configurationInfo) {
        this.scanArgs = scanArgs;
        this.configurationInfo = configurationInfo;
    }

    /**
     * The order is required: isValid branches on the resolved session id, and the session lookup
     * uses the resolved token.
     */
    public boolean execute(){
        initTokenAndBuildSessionId();
        return isValid();
    }

    protected boolean isValid() {
        // Checked first, so the later getServer and getProxy calls never run on null.
        if(this.configurationInfo == null){
            return false;
        }

        // With no session id, the arguments must be complete on their own, so only the validator
        // decides.
        if(StringUtils.isNullOrEmpty(this.scanArgs.getBuildSessionId())) {
            ValidationResult validationResult = scanArgsValidator.validate(this.scanArgs);
            logProblems(validationResult);
            return validationResult.isValid();
        }else {
            // With a session id, the result depends only on whether session data came back; the
            // validator is not run on this path.
            return updateArgumentsByBuildSessionId();
        }
    }

    protected void initTokenAndBuildSessionId(){
        // BuildSessionId have preference over buildSessionIdFile
        // when BuildSessionId exists, buildSessionIdFile is not needed
        if(StringUtils.isNullOrEmpty(this.scanArgs.getBuildSessionIdFile()) && StringUtils.isNullOrEmpty(this.scanArgs.getBuildSessionId())){
            // Used only when both the id and the file are empty; the default file is read when the
            // session id is resolved below.
            this.scanArgs.setBuildSessionIdFile(DefaultFileResolver.resolveBldSessionId());
        }else {
            LOG.info("Using buildSessionId from system property");
        }

        // Both resolved values are written back into scanArgs, so every later step reads them
        // instead of the raw arguments.
        this.scanArgs.setToken(ArgumentFileReader.resolve(this.scanArgs.getToken(), this.scanArgs.getTokenFile()));
        this.scanArgs.setBuildSessionId(ArgumentFileReader.resolve(this.scanArgs.getBuildSessionId(), this.scanArgs.getBuildSessionIdFile()));
    }

    protected boolean updateArgumentsByBuildSessionId() {
        BuildSessionData buildSessionData = getBuildSessionData();
        // When the service returns no session data, the arguments are left unchanged and the
        // settings are reported invalid.
        if(buildSessionData == null){
            return false;
        }

        setArgumentsBySessionId(buildSessionData);
        return true;
    }

    private void logProblems(ValidationResult argumentsValidationResult) {
        final boolean valid = argumentsValidationResult.isValid();
        // A valid result prints nothing; only failures reach the console log.
        if (!valid) {
            CONSOLE_LOG.error("Invalid configuration:");
            argumentsValidationResult.logErrors(CONSOLE_LOG);
        }
    }

    protected BuildSessionData getBuildSessionData(){
        final String buildSessionId = this.scanArgs.getBuildSessionId();
        // A new proxy is built on each call, using the token resolved earlier.
        final BuildSessionServiceProxy buildSessionIdProxy = new BuildSessionServiceProxyHandler(
                this.scanArgs.getToken(),
                this.configurationInfo.getServer(),
                this.configurationInfo.getProxy()
        );

        return buildSessionIdProxy.getBuildSessionData(buildSessionId);
    }

    private void setArgumentsBySessionId(BuildSessionData buildSessionData) {
        // Values the user gave always win; session data only fills an app name, build or branch
        // that is null or empty.
        if(StringUtils.isNullOrEmpty(this.scanArgs.getAppname())){
            this.scanArgs.setAppname(buildSessionData.getAppName());
        }

        if(StringUtils.isNullOrEmpty(this.scanArgs.getBuild())){
            this.scanArgs.setBuild(buildSessionData.getBuildName());
        }

        if(StringUtils.isNullOrEmpty(this.scanArgs.getBranch())){
            this.scanArgs.setBranch(buildSessionData.getBranchName());
        }

        // Inner Additional Arguments parameters
        final AdditionalArgumentsData additionalParams = buildSessionData.getAdditionalParams();
        final String packagesIncluded = this.scanArgs.getPackagesIncluded();
        // Copied only when the user's value is empty and the session's is not. For example, an
        // empty user value and a session value "com.a.*" give "com.a.*", while an empty session
        // value leaves the user's value as it is.
        boolean useBuildSessionPackagesIncluded = StringUtils.isNullOrEmpty(packagesIncluded)
                && !StringUtils.isNullOrEmpty(additionalParams.getPackagesIncluded());
        if(useBuildSessionPackagesIncluded){
            this.scanArgs.setPackagesIncluded(additionalParams.getPackagesIncluded());
        }

        // The session's excluded list replaces the user's only when the user's value equals this
        // exact default string. A custom value such as "*Foo*", a null, or the same patterns in
        // another order or spacing is kept.
        boolean isDefaultPackagesExcluded = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*"
                .equals(this.scanArgs.getPackagesExcluded());
        boolean useBuildSessionPackagesExcluded = isDefaultPackagesExcluded
                && !StringUtils.isNullOrEmpty(additionalParams.getPackagesExcluded());
        if(useBuildSessionPackagesExcluded){
            this.scanArgs.setPackagesExcluded(additionalParams.getPackagesExcluded());
        }
    }
}
