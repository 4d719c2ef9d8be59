/*
 * Runs a command-line test-report mode. execute first resolves the token and build session id from
 * their files, validates the token, and fetches build session data by build session id or else by
 * lab id. Only when that data is found does it announce the agent start and call the subclass's
 * executeMode, logging success or failure to the console. Otherwise it reports a start error.
 * Exceptions other than an invalid token are reported to the life cycle and logged.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.lifecycle.events.SurrogateConfiguration;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.ProxyServerUrl;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractExecutionMode extends AbstractMode {
    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(AbstractExecutionMode.class);

    private ExtendedHttpClient httpClient;

    private BuildSessionServiceProxy buildSessionIdProxy;
    private LabIdsServiceProxy labIdsProxy;

    private BuildSessionData buildSessionData;

    protected abstract String getServiceTag();

    public abstract AbstractTestExecutionArguments getArguments();

    @Override
    public BaseArguments getBaseArguments() {
        return getArguments().getBaseArguments();
    }

    public CommonArguments getCommonArguments() {
        return getArguments().getCommonArguments();
    }

    /**
     * @return true if execution finishes with success, false otherwise
     * throws exception in case of an error
     */
    protected abstract boolean executeMode() throws Exception;

    @Override
    public void execute() {
        boolean isSuccessfulExecution = false;

        try {
            AgentDescriptorByArgsCreator descriptorCreator = new AgentDescriptorByArgsCreator(getArguments());
            // initConfiguration runs before the start notice, so the notice's configuration
            // carries the token as read from its file.
            if(initConfiguration()){
                AgentLifeCycle.notifyStart(descriptorCreator,createSurrogateConfiguration());
                isSuccessfulExecution = executeMode();
                if(!isSuccessfulExecution){
                    CONSOLE_LOG.error("Failed to execute '" + getCommandName() + "' command.");
                }
                else {
                    CONSOLE_LOG.info("Command '{}' was successfully executed", getCommandName());
                }
            }
            else{
                AgentLifeCycle.notifyStartError(descriptorCreator, createSurrogateConfiguration(), "Cannot upload report, please provide missing input");
            }

        } catch (InvalidTokenException e) {
            // An InvalidTokenException ends the command quietly: nothing is logged or reported
            // from here.
            return;
        } catch (Exception e) {
            // e.toString() puts the exception class and message in the console line, while the
            // life-cycle report gets a fixed message and the exception itself.
            String error = String.format("Failed to execute '%s' due to error '%s'", getCommandName(), e.toString());
            AgentLifeCycle.notifyException(getClass(), "Failed to upload test report", e);
            CONSOLE_LOG.error(error, e);
        }
    }

    /**
     * Order matters: file values must replace the arguments before the token is validated, and the
     * proxies built in initBuildSessionData read that token and the server from the token data.
     */
    protected boolean initConfiguration() {
        tryResolveArgumentsFromFiles();
        validateToken();
        initBuildSessionData();
        return isValidConfiguration();
    }

    /**
     * Valid just when build session data was resolved, so a missing id or a lookup that returns
     * null yields false and leads execute to report a start error.
     */
    protected boolean isValidConfiguration() {
        return (buildSessionData != null);
    }

    private SurrogateConfiguration createSurrogateConfiguration() {
        if(getBaseArguments() != null){
            // With null base arguments the configuration is null, and it is passed to the
            // life-cycle notice as it is.
            return new SurrogateConfiguration(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        return null;
    }


    protected void initBuildSessionData() {
        initProxies();

        String buildSessionId = getCommonArguments().getBuildSessionId();
        String labId = getCommonArguments().getLabId();

        // With neither id given, the data stays null and the configuration is invalid, although
        // the proxies were still built.
        if (StringUtils.isNullOrEmpty(buildSessionId) && StringUtils.isNullOrEmpty(labId)) {
            CONSOLE_LOG.info("Neither buildSessionId nor labId is provided");
            return;
        }

        // A build session id wins when both ids are given: for example, buildSessionId "b1" with
        // labId "lab1" queries only the build session proxy.
        if (StringUtils.isNotEmpty(buildSessionId)) {
            CONSOLE_LOG.info("Getting buildSessionData by provided buildSessionId:'{}' ...", buildSessionId);
            buildSessionData = buildSessionIdProxy.getBuildSessionData(buildSessionId);
        } else {
            CONSOLE_LOG.info("Getting buildSessionData by provided labId:'{}' ...", labId);
            buildSessionData = labIdsProxy.getBuildSessionData(labId);
        }

        // A failed lookup is only logged here; the caller learns of it through
        // isValidConfiguration.
        if (buildSessionData == null) {
            CONSOLE_LOG.info("Failed to resolve buildSessionData");
        }
    }

    protected void initProxies() {
        // Proxies are created only when absent, so ones already set through the setters are kept.
        if (this.buildSessionIdProxy == null) {
            this.buildSessionIdProxy = new BuildSessionServiceProxyHandler(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        if (this.labIdsProxy == null) {
            this.labIdsProxy = new LabIdsServiceProxyHandler(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        if(httpClient == null){
            initHttpClient();
        }
    }

    private void initHttpClient() {
        // When a proxy-server URL is set, the client is built without the token; otherwise it
        // carries the token. The proxy argument goes to ProxyInfo in both cases.
        String proxyServerHost = ProxyServerUrl.get();
        if (StringUtils.isNotEmpty(proxyServerHost)) {
            LOG.info("[{}] : using proxy-server {} ", getCommandName(), proxyServerHost);
            this.httpClient = new ExtendedHttpClient(null,
                    new ProxyInfo(getBaseArguments().getProxy()));
        } else {
            this.httpClient = new ExtendedHttpClient(getBaseArguments().getToken(),
                    new ProxyInfo(getBaseArguments().getProxy()));
        }
    }

    private void tryResolveArgumentsFromFiles() {
        // Each resolved value replaces the inline one; only the token and the build session id are
        // read from files this way.
        getBaseArguments().setToken(ArgumentFileReader.resolve(getBaseArguments().getToken(), getBaseArguments().getTokenFile()));
        getCommonArguments().setBuildSessionId(ArgumentFileReader.resolve(getCommonArguments().getBuildSessionId(), getCommonArguments().getBuildSessionIdFile()));
    }

}
