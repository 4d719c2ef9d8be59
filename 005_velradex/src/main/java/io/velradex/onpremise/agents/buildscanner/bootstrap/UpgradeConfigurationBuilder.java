/*
 * Fills a fresh UpgradeConfiguration from execution-mode arguments, token data and the
 * sl.fileStorage system property. The steps run in a fixed order, so later ones win. mapArguments
 * goes first, then customer id and server from the token data, which may overwrite what it set.
 * File storage comes next, and finally enableUpgrade is forced to true regardless of the
 * arguments.
 */
package io.velradex.onpremise.agents.buildscanner.bootstrap;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Create an instance of upgrade configuration out of execution mode arguments and token data.
 *
 */
public final class UpgradeConfigurationBuilder {

    private static Logger LOG = LogFactory.getLogger(UpgradeConfigurationBuilder.class);

    private UpgradeConfiguration cfg;
    private ExecModeArguments modeArgs;
    private TokenData tokenData;

    /**
     * Single entry point, since the constructor is private; each call builds and returns a new
     * configuration.
     */
    public static UpgradeConfiguration createUpgradeConfiguration(ExecModeArguments modeArgs,
            TokenData tokenData) {
        UpgradeConfigurationBuilder instance = new UpgradeConfigurationBuilder(modeArgs, tokenData);
        instance.execute();
        return instance.cfg;
    }

    protected void execute() {
        modeArgs.mapArguments(cfg);
        applyTokenData();
        setFileStorage();
        cfg.setEnableUpgrade(true);
        LOG.debug("created " + cfg);
    }

    protected void applyTokenData() {
        cfg.setCustomerId(tokenData.getCustomerId());
        cfg.setServer(tokenData.getServer());
        // The token itself comes from the mode arguments, not from tokenData, which supplies only
        // customer id and server.
        cfg.setToken(modeArgs.getToken());
    }

    protected void setFileStorage() {
        // File storage is a set-up value; if provided as a system property -- put it in the configuration, otherwise none
        String value;
        if (StringUtils.isNotEmpty(value = System.getProperty("sl.fileStorage"))) {
            cfg.setFileStorage(value);
        }
    }

    private UpgradeConfigurationBuilder(ExecModeArguments modeArgs, TokenData tokenData) {
        this.modeArgs = modeArgs;
        this.tokenData = tokenData;
        cfg = new UpgradeConfiguration();
    }
}
