/*
 * Holds the config mode's values: the shared base fields plus branch, build and the included and
 * excluded packages.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Arguments of the config mode: the application build to register as a new build session.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ConfigModeArguments extends BaseConfigModeArguments {
    /**
     * Branch and build come from required options, so a parsed instance has both set; the no-args
     * constructor leaves them null.
     */
    private String branchName;
    private String buildName;
    private String packagesIncluded;
    private String packagesExcluded;

    public ConfigModeArguments(ModesOptions.ExecMode execMode, String token, String tokenFile, String appname, String proxy,
                               boolean enableNoneZeroErrorCode, String buildSessionIdFile, String branchName, String buildName,
                               String packagesIncluded, String packagesExcluded) {
        super(execMode, token, tokenFile, appname, proxy, enableNoneZeroErrorCode, buildSessionIdFile);
        this.branchName = branchName;
        this.buildName = buildName;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
    }

    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        // Only application, branch and proxy reach the upgrade configuration; the build name and
        // packages are not passed on.
        cfg.setAppName(getAppname());
        cfg.setBranchName(branchName);
        cfg.setProxy(getProxy());
    }
}
