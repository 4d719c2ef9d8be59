/*
 * Base for command-line execution modes; the final execute method drives one command from raw
 * arguments to the mode's own action. execute resolves the token and build session id from files,
 * applies the token, validates, fills in a default server, reports the start to the agent
 * lifecycle, and creates the HTTP client and build-session proxy before calling executeMode.
 * Subclasses supply the arguments, command name, service tag and the action itself. The client and
 * proxy live in fields that setters or the protected constructor can fill first, and lazy creation
 * then leaves them alone.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.lifecycle.events.SurrogateConfiguration;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;

import java.util.List;

public abstract class AbstractMode {
    protected static final ConsoleLogger CONSOLE_LOG;

    private static final String DEFAULT_VELRADEX_SERVER = "https://gateway.vendor.example/api";

    private ExtendedHttpClient httpClient;

    private BuildSessionServiceProxy buildSessionIdProxy;


    public AbstractMode() {
        this(null);
    }

    /**
     * A proxy passed here survives initBuildSessionServiceProxy, which creates one only when the
     * field is null.
     */
    protected AbstractMode(BuildSessionServiceProxy buildSessionIdProxy) {
        this.buildSessionIdProxy = buildSessionIdProxy;
    }

    public abstract AbstractTestExecutionArguments getArguments();

    public BaseArguments getBaseArguments() {
        return getArguments().getBaseArguments();
    }

    public CommonArguments getCommonArguments() {
        return getArguments().getCommonArguments();
    }

    /**
     * Exceptions from any step inside the try are caught below and do not leave this method; a
     * false from isValidConfiguration ends the run with only the messages that check logged
     * itself.
     */
    public final void execute() {
        boolean isSuccessfulExecution = false;
        AgentDescriptorByArgsCreator descriptorCreator = new AgentDescriptorByArgsCreator(getArguments());

        try {
            // Runs first so the token read from the token file is the one tryUseToken parses and
            // the configuration check sees.
            tryResolveArgumentsFromFiles();
            tryUseToken();
            if (isValidConfiguration()) {
                verifyServerUrl();
                AgentLifeCycle.notifyStart(descriptorCreator, createSurrogateConfiguration());
                // Client and proxy are created only after validation and server resolution, so
                // they get the final token and server; executeMode implementations such as
                // ExternalReportMode's use the client.
                initHttpClient();
                initBuildSessionServiceProxy();
                isSuccessfulExecution = executeMode();
                if (!isSuccessfulExecution) {
                    CONSOLE_LOG.error("Failed to execute '" + getCommandName() + "' command.");
                }
            }
        } catch (Exception e) {
            String error = String.format("Failed to execute '%s' due to error '%s'", getCommandName(), e.toString());

            AgentLifeCycle.notifyStartError(descriptorCreator, createSurrogateConfiguration(), error);
            CONSOLE_LOG.error(error, e);
        }
    }

    private SurrogateConfiguration createSurrogateConfiguration() {
        // Without base arguments the lifecycle calls get null, not a NullPointerException.
        if (getBaseArguments() != null) {
            return new SurrogateConfiguration(getBaseArguments().getToken(), getBaseArguments().getServer(), getBaseArguments().getProxy());
        }

        return null;
    }

    protected void initHttpClient() {
        // Keeps a client set through setHttpClient; the service tag becomes the new client's
        // scope.
        if (httpClient == null) {
            httpClient = new ExtendedHttpClient(getBaseArguments().getToken(), new ProxyInfo(getBaseArguments().getProxy()), getServiceTag());
        }
    }

    protected void verifyServerUrl() {
        if (getBaseArguments() == null) {
            return;
        }

        String server = getBaseArguments().getServer();

        //resolve default server url if not already set
        server = resolveServerUrl(server);

        getBaseArguments().setServer(server);
    }

    /**
     * With no token it looks in customerId: a value with the fixed prefix is used as the token,
     * and anything else returns with the arguments unchanged. A valid token then overwrites
     * customerId and server with the values parsed from it.
     */
    private void tryUseToken() {
        try {
            String tokenValue = getBaseArguments().getToken();
            if (StringUtils.isNullOrEmpty(tokenValue)) {
                String customerId = getBaseArguments().getCustomerId();
                if (customerId != null && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.")) {    // Token is in customer id
                    tokenValue = customerId;
                } else return;  // using customerId and server
            }

            TokenData tokenData = TokenParser.parseAndValidate(tokenValue);

            List<TokenError> tokenErrors = tokenData.getValidationErrors();
            // Any validation error is fatal: each one is logged, and the thrown
            // IllegalArgumentException is passed through by the catch below.
            if (tokenErrors.size() > 0) {
                CONSOLE_LOG.error("Invalid token. The token contains the following errors:");
                for (TokenError err : tokenErrors) {
                    CONSOLE_LOG.error(err.toString());
                }
                throw new IllegalArgumentException("Failed to use the specified token.");
            }

            getBaseArguments().setToken(tokenValue);
            getBaseArguments().setCustomerId(tokenData.getCustomerId());
            getBaseArguments().setServer(tokenData.getServer());

        } catch (Exception e) {
            // Other failures, such as a parse error, are only logged; token, customerId and server
            // keep their values and the run goes on to validation.
            if (e instanceof IllegalArgumentException) {
                throw e;
            }
            CONSOLE_LOG.error("Failed to use the specified token. Error:", e);
        }
    }

    public boolean isValidConfiguration() {
        if (getBaseArguments() == null) {
            return false;
        }
        // Passes only when token or tokenFile is non-empty and the server is non-empty; for
        // example, a token with an empty server fails, though the message names only the token
        // options.
        if ((!StringUtils.isNotEmpty(getBaseArguments().getToken()) && !StringUtils.isNotEmpty(getBaseArguments().getTokenFile())) ||
                !StringUtils.isNotEmpty(getBaseArguments().getServer())) {
            CONSOLE_LOG.error("Invalid configuration. Missing 'token' or 'tokenFile'. Please use one of them. If you are missing this information, please contact support@vendor.example");
            return false;
        }
        return true;
    }

    protected void initBuildSessionServiceProxy() {
        if (buildSessionIdProxy == null) {
            // Built with the token and server as they stand after tryUseToken and verifyServerUrl.
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(getBaseArguments().getToken(), getBaseArguments().getServer(), getBaseArguments().getProxy());
        }
    }

    public abstract boolean executeMode() throws Exception;

    protected String resolveServerUrl(String server) {
        // Null and empty both fall back to the default constant.
        if (StringUtils.isNullOrEmpty(server)) {
            server = DEFAULT_VELRADEX_SERVER;
        }
        return server;
    }

    protected abstract String getCommandName();

    protected abstract String getServiceTag();

    /**
     * Returns null when no build session id is set, which callers treat as the anonymous path;
     * otherwise it asks the proxy, so initBuildSessionServiceProxy or setBuildSessionIdProxy must
     * have run first.
     */
    protected BuildSessionData getBuildSessionData() {
        String buildSessionId = getCommonArguments().getBuildSessionId();

        if (StringUtils.isNullOrEmpty(buildSessionId)) {
            return null;   //anonymous mode
        }

        return buildSessionIdProxy.getBuildSessionData(buildSessionId);
    }

    /**
     * Logs and throws IllegalArgumentException when appName is null or empty.
     */
    protected void validateArgumentsWithoutSessionId(String appName) throws IllegalArgumentException {
        boolean isValid = true;
        if (StringUtils.isNullOrEmpty(appName)) {
            CONSOLE_LOG.error("Please provide 'appName' when 'buildSessionId' is not provided.");
            isValid = false;
        }
        if (!isValid) {
            throw new IllegalArgumentException("Argument 'appname' is Missing.");
        }
    }

    /**
     * Replaces the token and build session id with what ArgumentFileReader.resolve returns for
     * each direct value and its file path; both argument groups must be non-null here.
     */
    private void tryResolveArgumentsFromFiles() {
        getBaseArguments().setToken(ArgumentFileReader.resolve(getBaseArguments().getToken(), getBaseArguments().getTokenFile()));
        getCommonArguments().setBuildSessionId(ArgumentFileReader.resolve(getCommonArguments().getBuildSessionId(), getCommonArguments().getBuildSessionIdFile()));
    }

    public void setHttpClient(ExtendedHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public ExtendedHttpClient getHttpClient() {
        return httpClient;
    }

    public void setBuildSessionIdProxy(BuildSessionServiceProxy buildSessionIdProxy) {
        this.buildSessionIdProxy = buildSessionIdProxy;
    }

    public BuildSessionServiceProxy getBuildSessionIdProxy() {
        return buildSessionIdProxy;
    }


    static {
        // One console logger per class load, shared by every mode.
        CONSOLE_LOG = LogFactory.createConsoleLogger();
    }

}
