package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;

/**
 * Build-session proxy whose two overrides return at once without calling the parent. The
 * constructor passes fixed strings and a null proxy up, creating a session id yields an empty
 * string, and each lookup yields a new empty BuildSessionData.
 */
public class NullBuildSessionIdProxy extends BuildSessionServiceProxyHandler {

    public NullBuildSessionIdProxy() {
        super("fake token", "fake server", null);
    }

    @Override
    public String createBuildSessionId(BuildSessionData buildSessionData) {
        return "";
    }

    @Override
    public BuildSessionData getBuildSessionData(String buildSessionId) {
        return new BuildSessionData();
    }
}
