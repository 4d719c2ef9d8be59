/*
 * Creates a build session for a regular application build. After the token check it logs the app,
 * branch and build, then builds a BuildSessionData with the package filters as additional
 * arguments. It asks the server for a session id and reports the outcome. The steps run in this
 * order: createBuildSession, then createServiceProxy, then reportResult. Each of them is protected
 * and can be overridden on its own.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersKey;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.consolemsg.ConsoleMessage;

/**
 * Config mode: registers a new application build on the server; the build session id it gets
 * back is written to the build session id file (default buildSessionId.txt).
 */
public class ConfigModeExecutor extends ModeExecutor<ConfigModeArguments> {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public ConfigModeExecutor(ConfigModeArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        // An invalid token stops the mode before anything is logged or sent.
        if (!getTokenData().isValid()) {
            return false;
        }
        ConfigModeArguments args = getArguments();
        CONSOLE_LOG.status(ConsoleMessage.CONFIG_NEW_BUILD, PlaceholdersValues.create()
                .with(PlaceholdersKey.APP_NAME, args.getAppname())
                .with(PlaceholdersKey.BRANCH, args.getBranchName())
                .with(PlaceholdersKey.BUILD, args.getBuildName()));

        // The fourth value is passed as null; the included and excluded packages travel wrapped in
        // AdditionalArgumentsData.
        BuildSessionData buildSessionData = new BuildSessionData(args.getAppname(), args.getBuildName(), args.getBranchName(),
                null, new AdditionalArgumentsData(args.getPackagesIncluded(), args.getPackagesExcluded()));
        return createBuildSession(buildSessionData);
    }

    protected boolean createBuildSession(BuildSessionData buildSessionData) {
        // The build session id file argument goes to the proxy together with the session data; the
        // returned id, or null, is handed to reportResult.
        String buildSessionId = createServiceProxy().createBuildSessionId(buildSessionData, getArguments().getBuildSessionIdFile());
        return reportResult(buildSessionId);
    }

    protected BuildSessionServiceProxy createServiceProxy() {
        return new BuildSessionServiceProxyHandler(getArguments().getToken(), getTokenData().getServer(), getArguments().getProxy());
    }

    protected boolean reportResult(String buildSessionId) {
        // Only null counts as failure; any other string, even an empty one, is reported as a
        // created session.
        if (buildSessionId == null) {
            CONSOLE_LOG.status(ConsoleMessage.CONFIG_BUILD_SESSION_ERROR, PlaceholdersValues.create());
            return false;
        }
        CONSOLE_LOG.status(ConsoleMessage.CONFIG_BUILD_SESSION_CREATED,
                PlaceholdersValues.create().with(PlaceholdersKey.BUILD_SESSION_ID, buildSessionId));
        // The hint about the scan command is printed only on success, after the new id.
        CONSOLE_LOG.status(ConsoleMessage.CONFIG_SCAN_COMMAND_HINT, PlaceholdersValues.create());
        return true;
    }
}
