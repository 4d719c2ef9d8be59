package io.velradex.onpremise.agents.infra.configuration;

/**
 * A configuration whose token and build session id may each be given directly or as a file that
 * holds them (see SLBaseSettings).
 */
public abstract class SLAgentFlexConfiguration extends SLAgentConfiguration {

    /**
     * The path of a file holding the token, in place of getToken.
     */
    public abstract String getTokenFile();

    public abstract String getBuildSessionIdFile();
}
