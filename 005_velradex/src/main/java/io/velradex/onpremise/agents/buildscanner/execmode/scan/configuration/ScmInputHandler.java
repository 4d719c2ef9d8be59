/*
 * Builds the Git work configuration for a scan by resolving four SCM values: provider, provider
 * version, SCM type and base URL. Each value prefers the non-empty scan argument, falls back to
 * the configured SCM settings, and is otherwise null. The values go into ScmSettings, which is
 * passed with the workspace path and configuration info to GitWorkConfigurationFactory.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfigurationFactory;
import io.velradex.onpremise.agents.infra.git.configuration.ScmSettings;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok adds accessors and a constructor taking scanArgs then configurationInfo.
 */
@Data
@AllArgsConstructor
public class ScmInputHandler {

    private ScanModeArguments scanArgs;
    private ScanConfigurationInfo configurationInfo;

    public GitWorkConfiguration createGitWorkConfiguration() {

        String gitProviderInput = resolveGitProviderInput();
        String gitProviderVersion = resolveGitProviderVersion();
        String scmTypeInput = resolveScmTypeInput();
        String baseUrlInput = resolveBaseUrl();

        // ScmSettings takes provider, version, base URL, then type, which is not the order the
        // values are resolved in.
        return GitWorkConfigurationFactory.createConfiguration(configurationInfo, scanArgs.getWorkspacePath(),
                new ScmSettings(gitProviderInput, gitProviderVersion, baseUrlInput, scmTypeInput));
    }

    /**
     * For example, an empty scm argument with a configured type of "git" yields "git". When the
     * argument is empty, getScmSettings() is dereferenced, so it must be non-null.
     */
    private String resolveScmTypeInput() {
        String scm = null;
        if (StringUtils.isNotEmpty(scanArgs.getScm())) {
            scm = scanArgs.getScm();
        } else if (StringUtils.isNotEmpty(configurationInfo.getScmSettings().getType())) {
            scm = configurationInfo.getScmSettings().getType();
        }
        return scm;
    }

    /**
     * An argument is taken as soon as it is non-empty, so a configured provider is ignored then.
     */
    private String resolveGitProviderInput() {
        String provider = null;
        if (StringUtils.isNotEmpty(scanArgs.getScmProvider())) {
            provider = scanArgs.getScmProvider();
        } else if (!StringUtils.isNullOrEmpty(configurationInfo.getScmSettings().getGitProvider())) {
            provider = configurationInfo.getScmSettings().getGitProvider();
        }
        return provider;
    }

    /**
     * If neither source has a version, null is passed on.
     */
    private String resolveGitProviderVersion() {
        if (StringUtils.isNotEmpty(scanArgs.getScmVersion())) {
            return scanArgs.getScmVersion();
        }
        else if (StringUtils.isNotEmpty(configurationInfo.getScmSettings().getVersion())) {
            return configurationInfo.getScmSettings().getVersion();
        }

        return null;
    }

    /**
     * Null results when both base URLs are empty.
     */
    private String resolveBaseUrl() {
        if (StringUtils.isNotEmpty(scanArgs.getScmBaseUrl())) {
            return scanArgs.getScmBaseUrl();
        }
        else if (StringUtils.isNotEmpty(configurationInfo.getScmSettings().getBaseUrl())) {
            return configurationInfo.getScmSettings().getBaseUrl();
        }

        return null;
    }

}
