/*
 * Runs a command against the server through a fixed sequence in execute, and subclasses supply
 * only the command's work (executeMode) and its name. Before executeMode runs, arguments may be
 * read from files, a token may fill in customer id and server, the configuration is checked, and
 * an empty server falls back to a default. Subclasses pass one arguments object, which is stored
 * as abstractTestExecutionArguments and also supplies baseArguments through getBaseArguments. The
 * client, build session proxy and userMessageHelper fields are shared with subclasses for their
 * requests and messages.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.proxies.NullBuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.NullBaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.NullCommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.NullTestExecutionArguments;

import java.io.IOException;
import java.util.List;

public abstract class AbstractMode {


	/**
	 * Fallback base address used by resolveServerUrl whenever neither the server argument nor the
	 * token supplies one.
	 */
	private static final String DEFAULT_VELRADEX_SERVER = "https://api-gateway.example/api";

	protected UserMessageHelper userMessageHelper;
	protected AbstractTestExecutionArguments abstractTestExecutionArguments;
	private BaseArguments baseArguments;
	private ILogger log;
	private ArgumentFileResolver argumentFileResolver;
	
	protected ApacheHttpClient client;
	protected BuildSessionIdProxy buildSessionIdProxy;

	/**
	 * Stores each collaborator as given, with no copying or checks; subclasses pass their
	 * arguments object both whole and through its getBaseArguments.
	 */
	public AbstractMode(
			UserMessageHelper userMessageHelper,
			ILogger log,
			AbstractTestExecutionArguments abstractTestExecutionArguments,
			BaseArguments baseArguments,
			ArgumentFileResolver argumentFileResolver,
			ApacheHttpClient client,
			BuildSessionIdProxy buildSessionIdProxy


	)
	{
		this.userMessageHelper = userMessageHelper;
		this.log = log;
		this.abstractTestExecutionArguments = abstractTestExecutionArguments;
		this.baseArguments = baseArguments;
		this.argumentFileResolver = argumentFileResolver;
		this.client = client;
		this.buildSessionIdProxy = buildSessionIdProxy;
	}
	/**
	 * Shorter form for modes without test execution arguments: the remaining collaborators are new
	 * Null* argument objects, a new ArgumentFileResolver, a new ApacheHttpClient and a
	 * NullBuildSessionIdProxy.
	 */
	public AbstractMode(
			UserMessageHelper userMessageHelper,
			ILogger log,


			BaseArguments baseArguments)
	{
		this(
				userMessageHelper,
				log,
				new NullTestExecutionArguments(new NullBaseArguments(),new NullCommonArguments()),
				baseArguments,
				new ArgumentFileResolver(),
				new ApacheHttpClient(),
				new NullBuildSessionIdProxy());


	}

	/**
	 * The only public entry point, and final so subclasses cannot reorder its steps. File
	 * arguments are resolved first so that a token read from a file is parsed by tryUseToken. The
	 * token may then set the server, before verifyServerUrl applies the default. Any exception is
	 * printed here rather than thrown to the caller, including the IllegalArgumentException from
	 * the token or appName checks.
	 */
	public final void execute()
	{
		boolean isSuccessfulExecution = false;
		try
		{
			tryResolveArgumentsFromFiles();
			tryUseToken();
			if(!isValidConfiguration())
			{
				// isValidConfiguration has already printed its own reason, so no generic failure
				// message is added.
				return; // return without protest.
			}

			verifyServerUrl();
			isSuccessfulExecution = executeMode();
			if (!isSuccessfulExecution)
			{
				userMessageHelper.printError("Failed to execute '" + getCommandName() + "' command.");
			}

		}
		catch (Exception e)
		{
			userMessageHelper.printError("Failed to execute '" + getCommandName() + "' command.", e);
		}
	}

	/**
	 * Runs after tryUseToken, so the default applies only when neither the argument nor the token
	 * supplied a server.
	 */
	protected void verifyServerUrl() {
		if(baseArguments == null){
			return;
		}

		String server = baseArguments.getServer();
		server = resolveServerUrl(server);
		baseArguments.setServer(server);
	}

	/**
	 * Uses the token argument. When that is empty, it uses the customer id instead if it starts
	 * with a fixed prefix, and otherwise returns with the arguments unchanged. A token that passes
	 * validation overwrites the customer id and the server with the values parsed from it.
	 */
	private void tryUseToken()
	{
		try
		{
			String tokenValue = baseArguments.getToken();
			if (StringUtils.isNullOrEmpty(tokenValue))
			{
				String customerId = baseArguments.getCustomerId();
				if (customerId != null && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9."))
				{
					tokenValue = customerId;
				}
				else
				{
					return;
				}

			}
			TokenData tokenData = TokenParser.parseAndValidate(tokenValue);
			List<TokenError> validationErrors = tokenData.getValidationErrors();
			if (validationErrors.size() > 0)
			{
				userMessageHelper.printError("Invalid token. The token contains the following errors:");
				for (TokenError validationError : validationErrors)
				{
					userMessageHelper.printError("Field: '" + validationError.getName() + "', Error: '" + validationError.getProblem() + "'.");
				}

				// The catch below rethrows only IllegalArgumentException, so invalid token fields
				// abort execute. Other failures print an error and let execution continue with the
				// unchanged arguments.
				throw new IllegalArgumentException("Failed to use the specified token.");
			}

			baseArguments.setToken(tokenValue);
			baseArguments.setCustomerId(tokenData.getCustomerId());
			baseArguments.setServer(tokenData.getServer());

		}
		catch(Exception e)
		{
			if(e instanceof IllegalArgumentException)
			{
				throw e;
			}
			else
			{
				userMessageHelper.printError("Failed to use the specified token. Error:", e);
			}


		}
	}


	/**
	 * Requires at least one of customer id, token or token file to be non-empty; overriding
	 * subclasses call this first.
	 */
	public boolean isValidConfiguration()
	{
		if(baseArguments == null)
		{
			return  false;
		}

		if((StringUtils.isNullOrEmpty(baseArguments.getCustomerId())) &&
			(StringUtils.isNullOrEmpty(baseArguments.getToken())) && (StringUtils.isNullOrEmpty(baseArguments.getTokenFile())))
		{

			userMessageHelper.printError("Invalid configuration. Missing 'customerid' or 'token'. Please use one of them. If you are missing this information, please contact support@vendor.example");
			return false;
		}

		return true;
	}
	
	public abstract boolean executeMode() throws IOException;

	protected String resolveServerUrl(String server){
		if(StringUtils.isNullOrEmpty(server)) {
			server = DEFAULT_VELRADEX_SERVER;
		}
		
		return server;
	}

	protected abstract String getCommandName();

	/**
	 * Returns null when no build session id was given directly or through its file, and callers
	 * then use command-line values alone. Otherwise it queries the proxy with the token and server
	 * that execute has already settled, so it belongs inside executeMode.
	 */
	protected BuildSessionData getBuildSessionData()
	{
		String buildSessionId = abstractTestExecutionArguments.getCommonArguments().getBuildSessionId();
		if(StringUtils.isNullOrEmpty(buildSessionId)) {
			return null;
		}
		BaseArguments baseArguments = abstractTestExecutionArguments.getBaseArguments();
		String token = baseArguments.getToken();
		String server = baseArguments.getServer();
		String proxy = baseArguments.getProxy();
		return buildSessionIdProxy.getBuildSessionDataByBuildSessionId(buildSessionId, token, server, proxy);
	}
	/**
	 * Prints the reason, then throws; execute's catch prints the exception again as a failed
	 * command.
	 */
	protected void validateArgumentsWithoutSessionId(String appName) throws IllegalArgumentException {
		boolean isValid = true;
		if(StringUtils.isNullOrEmpty(appName)){
			userMessageHelper.printError("Please provide 'appName' when 'buildSessionId' is not provided.");
			isValid = false;
		}

		if(!isValid)
		{
			throw new IllegalArgumentException("Argument 'appname' is Missing.");
		}
	}

	/**
	 * The resolver receives the current value and the file path, and its result replaces the
	 * value, for both the token and the build session id.
	 */
	private void tryResolveArgumentsFromFiles(){
		baseArguments.setToken(argumentFileResolver.resolve(log, baseArguments.getToken(), baseArguments.getTokenFile()));
		CommonArguments commonArguments = abstractTestExecutionArguments.getCommonArguments();
		commonArguments.setBuildSessionId(argumentFileResolver.resolve(log, commonArguments.getBuildSessionId(), commonArguments.getBuildSessionIdFile()));
	}
}
