/*
 * Holds the pull-request config mode's values: the shared base fields plus packages, repository
 * URL, pull request number, latest commit and target branch.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Arguments of the pull-request config mode: the application, the pull request and the commit to
 * register as a new pull-request build session.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class PrConfigModeArguments extends BaseConfigModeArguments {
    private String packagesIncluded;
    private String packagesExcluded;
    private String repoUrl;
    private String pullRequestNumber;
    private String latestCommit;
    private String targetBranch;

    /**
     * The parameter order differs from ConfigModeArguments: buildSessionIdFile comes last here, so
     * callers must follow this order.
     */
    public PrConfigModeArguments(ModesOptions.ExecMode execMode, String token, String tokenFile, String appname, String proxy,
                                 boolean enableNoneZeroErrorCode, String packagesIncluded, String packagesExcluded,
                                 String repoUrl, String pullRequestNumber, String latestCommit, String targetBranch,
                                 String buildSessionIdFile) {
        super(execMode, token, tokenFile, appname, proxy, enableNoneZeroErrorCode, buildSessionIdFile);
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.repoUrl = repoUrl;
        // The pull request number is kept as a string, and nothing here checks that it is numeric.
        this.pullRequestNumber = pullRequestNumber;
        this.latestCommit = latestCommit;
        this.targetBranch = targetBranch;
    }

    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        cfg.setAppName(getAppname());
        // The upgrade configuration gets the target branch as its branch name, since these
        // arguments have no other branch field.
        cfg.setBranchName(targetBranch);
        cfg.setProxy(getProxy());
    }
}
