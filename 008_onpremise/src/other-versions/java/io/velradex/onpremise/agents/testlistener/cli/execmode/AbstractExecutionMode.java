/*
 * Drives a single CLI command run for the test listener: execute prepares configuration, announces
 * the agent start through AgentLifeCycle, then hands off to the subclass's executeMode.
 * Configuration runs in a fixed order: the token and build session ID are filled from their file
 * arguments, the token is validated, proxies and the HTTP client are created, and build session
 * data is fetched by build session ID or lab ID. Subclasses supply the arguments, the mode body
 * and a service tag, and they read the shared client, proxies and session data through the
 * Lombok-generated accessors.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.lifecycle.events.SurrogateConfiguration;
import io.velradex.onpremise.agents.infra.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractExecutionMode extends AbstractMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private ExtendedHttpClient httpClient;
    private BuildSessionServiceProxy buildSessionIdProxy;
    private LabIdsServiceProxy labIdsProxy;

    /**
     * Stays null until initBuildSessionData resolves it, and a null value makes
     * isValidConfiguration fail.
     */
    private BuildSessionData buildSessionData;

    public abstract AbstractTestExecutionArguments getArguments();

    public BaseArguments getBaseArguments(){
        return getArguments().getBaseArguments();
    }

    public CommonArguments getCommonArguments(){
        return getArguments().getCommonArguments();
    }

    public void execute() {
        boolean isSuccessfulExecution = false;

        try {
            AgentDescriptorByArgsCreator descriptorCreator = new AgentDescriptorByArgsCreator(getArguments());

            // With a valid configuration the start is announced before the mode runs; otherwise a
            // start error is reported and executeMode is never called.
            if(initConfiguration()){

                AgentLifeCycle.notifyStart(descriptorCreator, createSurrogateConfiguration());

                // A false result is only logged to the console; execute returns nothing either
                // way.
                isSuccessfulExecution = executeMode();
                if (!isSuccessfulExecution) {
                    CONSOLE_LOG.error("Failed to execute '" + getCommandName() + "' command.");
                }
            } else {
                AgentLifeCycle.notifyStartError(descriptorCreator, createSurrogateConfiguration(), "Cannot upload report, " +
                        "please provide missing input");
            }

        } catch (InvalidTokenException e) {

        } catch (Exception e){
            // Any other exception, including runtime failures from the mode, is reported to the
            // lifecycle and logged with the command name instead of being rethrown.
            String error = String.format("Failed to execute '%s' due to error '%s'", getCommandName(), e.toString());
            AgentLifeCycle.notifyException(this.getClass(), "Failed to upload test report", e);
            CONSOLE_LOG.error(error, e);
        }
    }

    /**
     * Subclasses extend this check; the base rule is only that a build session was resolved.
     */
    protected boolean isValidConfiguration() {
        return buildSessionData != null;
    }

    protected boolean initConfiguration() {
        // File-based values have to be applied first, since token validation and the proxies
        // created in initBuildSessionData both read the token.
        tryResolveArgumentsFromFiles();
        validateToken();
        initBuildSessionData();

        return isValidConfiguration();
    }

    private SurrogateConfiguration createSurrogateConfiguration() {
        // Returns null when there are no base arguments, and the lifecycle call then receives that
        // null.
        if (getBaseArguments() != null) {
            return new SurrogateConfiguration(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        return null;
    }

    protected void initBuildSessionData() {
        initProxies();

        // Resolve buildSessionData by buildSessionId, falling back to labId
        String buildSessionId = getCommonArguments().getBuildSessionId();
        String labId = getCommonArguments().getLabId();
        // When both identifiers are null or empty, nothing is fetched. buildSessionData keeps its
        // earlier value, which is null on a first run, and validation later fails.
        if (StringUtils.isNullOrEmpty(buildSessionId) && StringUtils.isNullOrEmpty(labId)) {
            CONSOLE_LOG.info("Neither buildSessionId nor labId is provided");
            return;
        }
        // A non-empty build session ID takes priority: given 'bs-1' and lab 'lab-9', only the
        // build session proxy is queried; given only 'lab-9', the lab ID proxy is used.
        if (StringUtils.isNotEmpty(buildSessionId)) {
            CONSOLE_LOG.info("Getting buildSessionData by provided buildSessionId:'{}' ...", buildSessionId);
            buildSessionData = buildSessionIdProxy.getBuildSessionData(buildSessionId);
        } else {
            CONSOLE_LOG.info("Getting buildSessionData by provided labId:'{}' ...", labId);
            buildSessionData = labIdsProxy.getBuildSessionData(labId);
        }
        // This only writes a console message; the null value itself is what makes the
        // configuration invalid.
        if (buildSessionData == null){
            CONSOLE_LOG.info("Failed to resolve buildSessionData");
        }
    }

    protected void initProxies(){
        // Each collaborator is created only if it is unset, so injected instances survive repeated
        // calls.
        if(buildSessionIdProxy == null){
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        if(labIdsProxy == null){
            labIdsProxy = new LabIdsServiceProxyHandler(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        if(httpClient == null){
            httpClient = new ExtendedHttpClient(getBaseArguments().getToken(), new ProxyInfo(getBaseArguments().getProxy()));
        }
    }

    private void tryResolveArgumentsFromFiles() {
        // Replaces the token with what ArgumentFileReader.resolve returns for the direct token and
        // the token file argument; the build session ID is handled the same way below.
        getBaseArguments().setToken(ArgumentFileReader.resolve(getBaseArguments().getToken(),
                getBaseArguments().getTokenFile()));

        getCommonArguments().setBuildSessionId(ArgumentFileReader.resolve(getCommonArguments().getBuildSessionId(),
                getCommonArguments().getBuildSessionIdFile()));
    }

    protected abstract boolean executeMode() throws Exception;

    protected abstract String getServiceTag();
}
