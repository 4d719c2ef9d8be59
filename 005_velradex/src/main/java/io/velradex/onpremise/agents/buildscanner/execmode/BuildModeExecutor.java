/*
 * Shared first half of the modes that act on a build session that already exists. Subclasses put
 * their work in doExecute. execute runs it only after three checks: the token is valid, a build
 * session id can be found, and the server returns that session. The order matters:
 * buildSessionData is assigned before the agent event controller starts and before doExecute, so
 * subclasses can read it through its getter. If execute stops before the server call, the field
 * stays unset.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.execmode.buildend.BuildModeAgentDescriptorCreator;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;

/**
 * A mode that works on an existing build session (build-end, components): resolves the build
 * session id (argument, else its file, else the default build session id file), reads the session
 * from the server, starts the agent events for it, then runs the mode itself.
 */
public abstract class BuildModeExecutor<T extends BaseBuildModeArguments> extends ModeExecutor<T> {

    private static final Logger LOG = LogFactory.getLogger(BuildModeExecutor.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Holds the server's answer from the last execute; it is null before that and when the session
     * was not found.
     */
    @Getter
    private BuildSessionData buildSessionData;

    protected BuildModeExecutor(T arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        if (!getTokenData().isValid()) {
            return false;
        }

        // The file path is worked out even when an id is passed directly;
        // ArgumentFileReader.resolve then picks between the id argument and this file.
        String bsidFile = StringUtils.isNullOrEmpty(getArguments().getBuildSessionIdFile())
                ? DefaultFileResolver.resolveBldSessionId() : getArguments().getBuildSessionIdFile();
        String buildSessionId = ArgumentFileReader.resolve(getArguments().getBuildSessionId(), bsidFile);
        if (StringUtils.isNullOrEmpty(buildSessionId)) {
            CONSOLE_LOG.error("Missing build session id: use 'buildsessionid' or 'buildsessionidfile'");
            return false;
        }
        // Surrounding whitespace, such as a trailing newline read from a file, is removed before
        // the id goes into the configuration and the server lookup.
        buildSessionId = buildSessionId.trim();

        ScanConfigurationInfo configuration = new ScanConfigurationInfo(getTokenData().getCustomerId(),
                getTokenData().getServer(), getArguments().getProxy(), getArguments().getToken());
        configuration.setBuildSessionId(buildSessionId);

        buildSessionData = new BuildSessionServiceProxyHandler(getArguments().getToken(), getTokenData().getServer(),
                getArguments().getProxy()).getBuildSessionData(buildSessionId);
        // A null answer ends the mode before any agent events start.
        if (buildSessionData == null) {
            CONSOLE_LOG.error("Build session '{}' was not found", buildSessionId);
            return false;
        }
        LOG.info("Build session: {}", buildSessionData);

        // The event controller starts only once the session is confirmed, and its descriptor is
        // built from the server's session data rather than the arguments.
        AgentLifeCycle.initEventController(new BuildModeAgentDescriptorCreator(buildSessionData), configuration);
        return doExecute();
    }

    /**
     * Called last by execute, whose result it becomes; buildSessionData is already set when it
     * runs.
     */
    protected abstract boolean doExecute();
}
