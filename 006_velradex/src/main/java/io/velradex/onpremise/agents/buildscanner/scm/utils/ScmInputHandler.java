/*
 * Resolves scm type, git provider and provider version from the CLI arguments first and the
 * configuration second, then checks them and writes the outcome into the scan arguments. The
 * constructor resolves the three raw inputs. validateAndApply then checks the type, then the
 * provider, and copies values into scanArgs only if the result reports valid. An unknown scm type
 * is recorded as an error, while an unknown provider is only a warning and is replaced by none.
 */
package io.velradex.onpremise.agents.buildscanner.scm.utils;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.ConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.api.GitProvider;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMType;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Data;

/**
 * Validates 'scmType' and 'scmProvider'  inputs and processes values based on it's inputs (CLI, configuration) .
 */
@Data
public class ScmInputHandler {
    private final static String ILLEGAL_SCM_VALUE_FORMAT = "Illegal 'scmType' value:'%s'; supported values are:" +  SCMType.valuesToString();
    private final static String UNKNOWN_GIT_PROVIDER_VALUE_FORMAT = "Unknown 'scmProvider' value:'%s' was replaced by '%s', supported values are:" + GitProvider.valuesToString();

    private ScanModeArguments scanArgs;
    private ConfigurationInfo configurationInfo;
    private String scmTypeInput;
    private String gitProviderInput;
    private String gitProviderVersion;
    /**
     * Kept when neither source names a type, so scanArgs then receives git.
     */
    private SCMType scmType = SCMType.git;

    private ValidationResult result = new ValidationResult();

    /**
     * The two sources must be assigned before the resolve calls, which read them.
     */
    public ScmInputHandler(ScanModeArguments scanArgs, ConfigurationInfo configurationInfo) {
        this.scanArgs = scanArgs;
        this.configurationInfo = configurationInfo;
        this.scmTypeInput = resolveScmTypeInput();
        this.gitProviderInput = resolveGitProviderInput();
        this.gitProviderVersion = resolveGitProviderVersion();
    }

    public ValidationResult validateAndApply() {
        validateAndSetScmType();
        validateGitProvider();

        // validateGitProvider may already have written none into scanArgs, and that change stays
        // even when this check skips the update.
        if(result.isValid()) {
            updateScanArgs();
        }
        return result;
    }


    private void validateAndSetScmType() {
        if (this.scmTypeInput != null) {
            try {
                // valueOf needs the exact constant name, so 'git' passes but 'GIT' is reported as
                // illegal.
                this.scmType = SCMType.valueOf(scmTypeInput);
            } catch (IllegalArgumentException e) {
                // set result as error
                result.addError(String.format(ILLEGAL_SCM_VALUE_FORMAT, scmTypeInput));
            }
        }
    }

    private void validateGitProvider() {
        if (this.gitProviderInput != null) {
            try {
                // The parsed value is discarded; only the raw input string is stored later.
                GitProvider.valueOf(gitProviderInput);
            } catch (IllegalArgumentException e) {
                scanArgs.setScmProvider(GitProvider.none.name());
                // set result as warning
                result.addWarning(String.format(UNKNOWN_GIT_PROVIDER_VALUE_FORMAT, gitProviderInput, GitProvider.none.name()));
            }
        }
    }

    private void updateScanArgs() {
        // set scmType after validation OK
        scanArgs.setScmType(this.scmType);
        // An existing provider, whether set from the CLI or replaced by none above, is kept; only
        // a missing one takes the resolved input.
        if (scanArgs.getScmProvider() == null) {
            scanArgs.setScmProvider(gitProviderInput);
        }

        // Fills the version only when the CLI gave none, e.g. configuration version used when the
        // CLI flag was absent.
        if (scanArgs.getScmVersion() == null) {
            scanArgs.setScmVersion(gitProviderVersion);
        }
    }

    private String resolveScmTypeInput() {
        // prioritize CLI over configuration
        String scm = null;
        // An empty CLI value counts as absent and falls through to configuration; if both are
        // empty the result is null and the git default stays.
        if (StringUtils.isNotEmpty(scanArgs.getScm())) {
            scm = scanArgs.getScm();
        } else if (StringUtils.isNotEmpty(configurationInfo.getScmType())) {
            scm = configurationInfo.getScmType();
        }

        return scm;
    }

    private String resolveGitProviderInput() {
        String provider = null;
        if(StringUtils.isNotEmpty(scanArgs.getScmProvider())) {
            provider = scanArgs.getScmProvider();
        } else if (!StringUtils.isNullOrEmpty(configurationInfo.getScmProvider())) {
            provider = configurationInfo.getScmProvider();
        }

        return provider;
    }

    private String resolveGitProviderVersion(){
        if(StringUtils.isNotEmpty(scanArgs.getScmVersion())) {
            return scanArgs.getScmVersion();
        }else if(StringUtils.isNotEmpty(configurationInfo.getScmVersion())){
            return configurationInfo.getScmVersion();
        }
        // Null leaves scanArgs without a version after updateScanArgs.
        return null;
    }
}
