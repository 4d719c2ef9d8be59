package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

/**
 * The arguments of one execution mode, as its parser created them from the command line.
 */
public interface ExecModeArguments {

    /**
     * Also used by App to name the mode in its failure log.
     */
    ModesOptions.ExecMode getExecMode();

    void setExecMode(ModesOptions.ExecMode execMode);

    String getToken();

    void setToken(String token);

    String getTokenFile();

    void setTokenFile(String tokenFile);

    /**
     * Puts the values the self-upgrade needs (proxy, application name...) in the configuration.
     */
    void mapArguments(UpgradeConfiguration cfg);

    /**
     * App combines this with the system property and the raw-argument flag.
     */
    boolean isEnableNoneZeroErrorCode();
}
