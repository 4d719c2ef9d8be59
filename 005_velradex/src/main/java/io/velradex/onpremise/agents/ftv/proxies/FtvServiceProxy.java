/*
 * Base for the proxies here: it passes the token, server and proxy from sl.* properties to
 * SLServiceProxy and keeps the environment for subclasses.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;

public abstract class FtvServiceProxy extends SLServiceProxy {
    protected final AgentEnvironment agentEnv;

    public FtvServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv.getProperty("sl.token"), agentEnv.getProperty("sl.server"), agentEnv.getProperty("sl.proxy"));
        this.agentEnv = agentEnv;
    }
}
