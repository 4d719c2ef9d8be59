/*
 * Sends agent data to the server through the HTTP client inherited from SLServiceProxy: agent
 * events, build-end, module dependencies, build tags and cached-skipped module reports. Each send
 * builds a URL from the server address, wraps the body in an SLHttpRequest tagged "ES", and
 * reduces the HTTP result to a boolean or a CacheSkippedResult. Agent events go through
 * postRequest, which overrides the sl.httpMaxAttempts system property while it sends and restores
 * it in a finally block. The attempt count saved between that set and restore is kept in an
 * instance field, and log output goes to the console logger for plugin agents and to the slf4j
 * logger otherwise.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventServiceProxy;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.buildtags.BuildTagRequest;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import io.velradex.dependencies.org.slf4j.Logger;

public class AgentEventServiceHandler extends SLServiceProxy implements AgentEventServiceProxy {

	/**
	 * ROOT and the two URLs built from it are appended directly to getServer(), e.g. server +
	 * "/v3/agents/agent-events".
	 */
	public static final String ROOT = "/v3/agents";

	public static final String BUILD_END_URL = ROOT + "/buildend";
	public static final String AGENT_EVENT_URL = ROOT + "/agent-events";

	/**
	 * Path segments passed to UrlBuilder.withPath for the versioned endpoints built in the methods
	 * below.
	 */
	public static final String V1 = "v1";
	public static final String V5 = "v5";
	public static final String AGENTS = "agents";
	public static final String BUILD_MAPPING = "buildmapping";
	public static final String MODULE_DEPENDENCIES = "module-dependencies";
	public static final String BUILDS = "builds";
	public static final String TAGS = "tags";
	public static final String CACHED_SKIPPED = "cached-skipped";

    /**
     * Filled with the outcome, the compact event list and the agent type, e.g. "sent successfully
     * event(s):[...], agent:'...'".
     */
    private final static String  RESULT_MSG_FMT = "%s event(s):[%s], agent:'%s'";
	/**
	 * Default used when the sl.agentEventsMaxAttempts property is absent; it becomes the attempt
	 * count in force while agent events are posted.
	 */
	private static final int MAX_ATTEMPTS = 5;

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	private static final Logger LOG =  LogFactory.getLogger(AgentEventServiceHandler.class);

	/**
	 * Holds the attempt count read before postRequest overrides the system property, so
	 * restoreMaxRetriesPropertyValue can put it back; it is overwritten on each call.
	 */
	private int httpMaxAttemptsSysPropValue = -1;

	public AgentEventServiceHandler(String token, String server, String proxyConfig) {
		super(token, server, proxyConfig);
	}


	@Override
	public boolean sendAgentEvents(AgentType agentType, AgentEventRequest eventsRequest) {
		return postRequest(agentType, eventsRequest);
	}

	@Override
	public boolean sendBuildEndEvent(EndBuildEventRequest requestData) {
		// Unlike the other sends, this has no try/catch and no max-attempts override, so
		// exceptions from sendPostRetry reach the caller.
		SLHttpResult<Void> slResult = getHttpClient().sendPostRetry(new SLHttpRequest<Void>(getTag(), getServer() + BUILD_END_URL, requestData, Void.class));
		return slResult.isStatusCodeOk();
	}


	public boolean sendModuleDependencies(String buildSessionId, ModuleDependenciesRequest requestData) {
		// Path segments v1, agents, buildSessionId, module-dependencies under the configured
		// server.
		String url = new UrlBuilder().withHost(super.getServer())
				.withPath(
						V1,
						AGENTS,
						buildSessionId,
						MODULE_DEPENDENCIES
				).build();

		try {
			// The anonymous RequestRetryIgnore404 supplies one POST attempt, and sendRequestRetry
			// decides when to call it again.
			SLHttpResult<Void> slResult =
					getHttpClient().sendRequestRetry(
							new SLHttpRequest<>(getTag(), url, requestData, Void.class),
							new SLHttpClient.RequestRetryIgnore404<Void>() {

								@Override
								public SLHttpResult<Void> execute(SLHttpRequest request) {
									return getHttpClient().sendPostRequest(request);
								}
							});

			return slResult.isStatusCodeOk();
		}
		catch (Exception e) {
			// An exception from the send is logged to the console and reported as false, so
			// callers only ever see a boolean.
			CONSOLE_LOG.error("Sending module dependencies failed due to exception", e);
			return false;
		}
	}

	public boolean sendBuildTag(String buildSessionId, String buildTagCategory, String buildTagValue) {
		// Logged at info level before the URL is built, so it appears even when the send later
		// fails.
		CONSOLE_LOG.info("Sending build tag: '{}' '{}' for buildSessionId {}", buildTagCategory, buildTagValue, buildSessionId);

		String url = new UrlBuilder().withHost(super.getServer())
				.withPath(
						V5,
						AGENTS,
						BUILDS,
						buildSessionId,
						TAGS
				).build();

		BuildTagRequest requestData = new BuildTagRequest(buildTagCategory, buildTagValue);
		try {
			SLHttpResult<Void> slResult =
					getHttpClient().sendRequestRetry(
							new SLHttpRequest<>(getTag(), url, requestData, Void.class),
							new SLHttpClient.RequestRetryIgnore404<Void>() {

								@Override
								public SLHttpResult<Void> execute(SLHttpRequest request) {
									return getHttpClient().sendPostRequest(request);
								}
							});

			return slResult.isStatusCodeOk();
		}
		catch (Exception e) {
			CONSOLE_LOG.error("Sending build tag failed due to exception", e);
			return false;
		}
	}

	public CacheSkippedResult sendBuildCachedSkipped(String buildSessionId, String moduleName, BuildCachedRequest requestData) {
		// Path segments v5, agents, buildmapping, buildSessionId, moduleName, cached-skipped;
		// moduleName is used as one segment as given.
		String url = new UrlBuilder().withHost(super.getServer())
				.withPath(
						V5,
						AGENTS,
						BUILD_MAPPING,
						buildSessionId,
						moduleName,
						CACHED_SKIPPED
				).build();
		try {
			SLHttpResult<Void> slResult =
					getHttpClient().sendRequestRetry(
							new SLHttpRequest<>(getTag(), url, requestData, Void.class),
							new SLHttpClient.RequestRetryIgnore404<Void>() {

								@Override
								public SLHttpResult<Void> execute(SLHttpRequest<Void> request) {
									return getHttpClient().sendPostRequest(request);
								}
							});

			// The raw status code is inspected, rather than isStatusCodeOk, so that a 404 can be
			// told apart from other failures.
			CacheSkippedResult result = createCacheSkippedResult(slResult.getStatusCode());
			return result;
		}
		catch (Exception e) {
			CONSOLE_LOG.error("Sending build cached skipped for module '{}' failed due to exception", moduleName, e);
			// Exceptions map to ERROR, never to REQUIRE_RESEND.
			return CacheSkippedResult.ERROR;
		}
	}

	/**
	 * Maps the status code: 404 gives REQUIRE_RESEND, 200 or 204 give SUCCESS, and anything else,
	 * such as 302 or 500, gives ERROR.
	 */
	private CacheSkippedResult createCacheSkippedResult(int statusCode) {
		if (statusCode == 404) {
			return CacheSkippedResult.REQUIRE_RESEND;
		}

		//HTTP 2xx (Successful) code:
		if ((statusCode >= 200) && (statusCode < 300)) {
			return CacheSkippedResult.SUCCESS;
		}

		return CacheSkippedResult.ERROR;
	}

	@Override
	public String getTag() {
	    // Tag passed as the first argument of every SLHttpRequest built in this class.
	    return "ES";
    }
	
	protected boolean postRequest(AgentType agentType, AgentEventRequest requestData) {	    
	    boolean result = false;

        // toStringEventsCompact is called before the try, so a null requestData throws out of the
        // method before the property override takes place.
        logDbgMsg(agentType, String.format("sending event(s):[%s], agent:'%s' ...", requestData.toStringEventsCompact(), agentType));
        // The override happens before the try, so the finally restore only runs once a value has
        // been saved.
        setMaxRetriesPropertyValue();
        
        try {
            SLHttpResult<Void> slResult = getHttpClient().sendPostRetry(new SLHttpRequest<Void>(getTag(), getServer() + AGENT_EVENT_URL, requestData, Void.class));
            result = slResult.isStatusCodeOk();
            if (result) {
                logOkResult(agentType, requestData);
            }
            else {
                logErrorResult(agentType, requestData, null);
            }
        } 
        catch (HttpExceptions.SLHttpException slHttpException) {
            // An SLHttpException also calls disableSending on the client, which the general catch
            // below does not do.
            logErrorResult(agentType, requestData, slHttpException);
            getHttpClient().disableSending();
        }
        catch (Exception e) {
            logErrorResult(agentType, requestData, e);
        }	        
        finally {
            // Runs on success, on a non-OK result and on an exception alike, so the override does
            // not outlive this call.
            restoreMaxRetriesPropertyValue();
        }

        return result;        
	}

    protected void setMaxRetriesPropertyValue() {
        // The current value is saved first, because the restore relies on this field.
        httpMaxAttemptsSysPropValue = SLHttpConfiguration.getMaxAttempts();        
        // For example, with no sl.agentEventsMaxAttempts property, 5 is written to
        // sl.httpMaxAttempts.
        int eventsMaxAttempts = SystemPropertiesHelper.getIntProperty("sl.agentEventsMaxAttempts", MAX_ATTEMPTS);
        SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", eventsMaxAttempts);
    }
    
    protected void restoreMaxRetriesPropertyValue() {
        // When the saved value is Integer.MIN_VALUE, the property is cleared instead of being
        // written back.
        if (httpMaxAttemptsSysPropValue == Integer.MIN_VALUE) {
            System.clearProperty("sl.httpMaxAttempts");
        } else {
            SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", httpMaxAttemptsSysPropValue);                    
        }        
    }

    protected void logOkResult(AgentType agentType, AgentEventRequest request) {
        String msg = String.format(RESULT_MSG_FMT, "sent successfully", request.toStringEventsCompact(), agentType);
        logDbgMsg(agentType, msg);
    }

    protected void logErrorResult(AgentType agentType, AgentEventRequest request, Exception e) {
        String msg = String.format(RESULT_MSG_FMT, "failed to sent", request.toStringEventsCompact(), agentType);       
        // A null exception means a non-OK status rather than a thrown error, so the overload
        // without a stack trace is chosen.
        if (e != null) {
           logErrorMsg(agentType, msg, e);
        } else {
           logErrorMsg(agentType, msg);
        }
    }
    
    protected void logDbgMsg(AgentType agentType, String msg){
        // Plugin agents log to the console logger and others to the slf4j LOG; both logErrorMsg
        // overloads use the same split.
        if (agentType.isPluginAgent()) {
            CONSOLE_LOG.debug(msg);
        }
        else {
            LOG.debug(msg);
        }        
    }
    
    protected void logErrorMsg(AgentType agentType, String msg) {
        if (agentType.isPluginAgent()) {
            CONSOLE_LOG.error(msg);
        }
        else {
            LOG.error(msg);
        }
    }

    protected void logErrorMsg(AgentType agentType, String msg, Exception e) {
        if (agentType.isPluginAgent()) {
            CONSOLE_LOG.error(msg, e);
        }
        else {
            LOG.error(msg, e);
        }
    }    
    
}
