/*
 * Implements the execution-state calls over HTTP. Start requests POST to a v3 testExecution URL,
 * end requests send a DELETE to a v3 URL carrying the lab, agent, optional test group and optional
 * execution id, and lookups send a GET to a v4 URL with the lab id in the path. Start and end
 * methods resolve the lab id first and build their URL through the nested Routes helper. They then
 * hand off to a send method that reports the outcome to the log and, when an events controller was
 * supplied, to that controller. Start and end failures become false, and lookup failures become
 * null.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ExecutionIdEvents;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {
    private static Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);
	
    /**
     * Path segments shared by start and end requests; lookups build a separate v4 path in Routes.
     */
    private static final String[] URL_PATHS_V3 = new String[] {"v3", "testExecution"};
    
    /**
     * Text used in logs, error messages and events in place of a null execution id, so anonymous
     * calls still read as a named execution.
     */
    protected static final String ANONYMOUS_EXECUTION = "anonymous execution";
    /**
     * Both formats take the execution label and then the reason, e.g. "Failed to create execution
     * 'anonymous execution': agent received response status 500".
     */
    private static final String FAILED_CREATE_EXECUTION_FMT = "Failed to create execution '%s': %s";
    private static final String FAILED_DELETE_EXECUTION_FMT = "Failed to delete execution '%s': %s";

    /**
     * Optional; when null, outcomes are only logged and no events or super-user messages are sent.
     */
    private AgentEventsController eventsController;
    
    public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
    	this(token, server, proxyConfig, null);
    }
    
    public ExecutionStateProxyHandler(String token, String server, String proxyConfig, AgentEventsController eventsController) {
    	super(token, server, proxyConfig);
    	// Installs an Apache-based HTTP client built from the same token and the proxy info held
    	// by the superclass after its constructor ran.
    	this.setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(token, getProxyInfo()));
    	this.eventsController = eventsController;
    }
	
    @Override
    public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
        // The start URL carries no lab id, so the resolved lab id reaches the server only through
        // the StartExecutionRequest.
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // Passing null as the execution id makes logs and events label this call as the anonymous
        // execution.
        return sendStartExecutionRequest(
                Routes.buildStartExecutionUrl(getServer()), new StartExecutionRequest(buildSessionData, labId, testStage, AgentId.getAgentId(), testGroupId), null
        );
    }
    
    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // The execution id goes both into the request and into the success or error notifications.
        return sendStartExecutionRequest(
                Routes.buildStartExecutionUrl(getServer()), new StartExecutionRequest(executionId, buildSessionData, labId, testStage, AgentId.getAgentId(), testGroupId), executionId
        );
    }
    
    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // A null execution id makes Routes omit the executionId query parameter, so the server
        // sees only lab, agent and optional test group.
        return sendEndExecutionRequest(
                Routes.buildEndExecutionUrl(getServer(), labId, null, AgentId.getAgentId(), testGroupId), null
        );
    }
    
    @Override
    public boolean endColoredExecution(String  executionId, BuildSessionData buildSessionData, String optionalLabId, String testGroupId) {
        String labId =  LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendEndExecutionRequest(
                Routes.buildEndExecutionUrl(getServer(), labId, executionId, AgentId.getAgentId(), testGroupId), executionId
        );
    }

	/**
	 * Uses the lab-only v4 URL without resolving the lab id. Any exception from building the URL,
	 * sending, or reading the response is logged, and the method returns null.
	 */
	@Override
    public ExecutionData getActiveExecution(String labId) {
	    ExecutionData executionData = null;
        try{
            String url = Routes.buildGetExecutionUrl(getServer(), labId);
            executionData = sendGetExecutionRequest(url, labId);
        } catch (Exception e) {
            LOG.error("Failed to get active execution for labId:'{}'", labId, e);
        }
        return executionData;
    }
    
    @Override
    public ExecutionData getExecution(String labId, String executionId) { 
    	ExecutionData executionData = null;
    	try {  		
	        String url = Routes.buildGetExecutionUrl(getServer(), labId, executionId);
            executionData = sendGetExecutionRequest(url, labId);
    	} catch(Exception e) {
    		LOG.error("Failed to get execution for executionId:{}, labId:{}'", executionId, labId, e);
    	} 
    	return executionData;
    }

    @Override
    public ExecutionData getExecutionWithFullStatus(String labId, String executionId) {
        ExecutionData executionData = null;
        try {
            String url = Routes.buildGetExecutionUrlWithFullStatus(getServer(), labId, executionId);
            executionData = sendGetExecutionRequest(url, labId);
        } catch(Exception e) {
            LOG.error("Failed to get execution with full status for executionId:{}, labId:{}'", executionId, labId, e);
        }
        return executionData;
    }

    /**
     * Does not catch exceptions itself; the public lookup methods wrap it. An execution with no id
     * counts as absent, so a body like {"execution":{}} returns null just as a missing execution
     * does.
     */
    protected ExecutionData sendGetExecutionRequest(String url, String labId) {
        final SLHttpResult<GetExecutionResponse> response = getHttpClient().sendGetRetry(
                new SLHttpRequest<>(getTag(), url, GetExecutionResponse.class, true)
        );

        // If the response holds no object, the next line throws, and the caller's catch turns that
        // into a null result.
        GetExecutionResponse getExecutionResponse = response.getResponseObject();
        ExecutionData executionData = getExecutionResponse.getExecutionData();

        if (executionData != null && executionData.getExecutionId() == null) {
            executionData = null;
        }

        if (executionData != null) {
            LOG.info("Found execution {} for labId:'{}'", executionData, labId);
        } else {
            LOG.info("Execution was not found for labId '{}'", labId);
        }

        return executionData;
    }
    
    /**
     * Only 201 counts as success. Any other status, e.g. 200 or 409, returns false and emits a
     * create-error notice naming that status.
     */
    protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request, String executionId) {
    	try {
            SLHttpResult<String> slHttpResult = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), url, request, String.class));
            int statusCode = slHttpResult.getStatusCode();
            // 201 Created
            if (201 == statusCode) {
            	notifyExecutionIdCreated(executionId);
                return true;
            } else {
            	notifyExecutionCreateError(executionId, "agent received response status " + statusCode);
            	return false;
            }
    	} catch (Exception e) {
    		// Client exceptions go through the same error path, with the full stack trace as the
    		// reason.
    		notifyExecutionCreateError(executionId, "exception - " + ExceptionStackTrace.toString(e));
    		return false;
    	}     	
    }
    
    /**
     * Mirrors the start path but expects 202 from a DELETE. A 404, for example, produces "Failed
     * to delete execution '...': agent received response status 404" and returns false.
     */
    protected boolean sendEndExecutionRequest(String url, String executionId) {
    	try {
    		SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRetry(new SLHttpRequest<>(getTag(), url, String.class));
	        int statusCode = httpResponse.getStatusCode();
	        
	        // 202 Accepted
	        if(202 == statusCode) {
	            notifyExecutionIdDeleted(executionId);     	
	        } else {
	        	notifyExecutionDeleteError(executionId, "agent received response status " + statusCode);	        	
	        	return false;
	        }
	        
	        return true;	        
	    } catch (Exception e) {
	    	notifyExecutionDeleteError(executionId, "exception - " + ExceptionStackTrace.toString(e));	    	
	    	return false;
	    }  
    }
    
    /**
     * verifyTimeClock(false) runs before the clock is read from the dispatcher, so the created
     * event carries the clock value as it stands after that check.
     */
    protected void notifyExecutionIdCreated(String executionId) {
    	LOG.info("Execution {} was created", executionIdString(executionId));
    	if (eventsController != null) {
    		eventsController.verifyTimeClock(false);
    		eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdCreatedEvent(executionIdString(executionId),
    				eventsController.getTimeClockDispatcher().getTimeClock()));
    	}	
    }
    
    protected void notifyExecutionCreateError(String executionId, String reason) {
    	notifyExecutionCreateDeleteError(FAILED_CREATE_EXECUTION_FMT, executionId, reason);    	
	}
    
    /**
     * Same sequence as the created notification, but it sends a deleted event once the server has
     * accepted the end request.
     */
    protected void notifyExecutionIdDeleted(String executionId) {
    	LOG.info("The end execution request for {} was accepted successfully", executionIdString(executionId));
    	if (eventsController != null) {
    		eventsController.verifyTimeClock(false);
    		eventsController.sendEvent(new ExecutionIdEvents.ExecutionIdDeletedEvent(executionIdString(executionId), 
    				eventsController.getTimeClockDispatcher().getTimeClock()));    	
    	}
    }
    
    protected void notifyExecutionDeleteError(String executionId, String reason) {
    	notifyExecutionCreateDeleteError(FAILED_DELETE_EXECUTION_FMT, executionId, reason);
    }
    
    /**
     * The same formatted text goes to the log at info and to the super-user channel at INFO level.
     */
    private void notifyExecutionCreateDeleteError(String errorFormat, String executionId, String reason) {
    	String error = String.format(errorFormat, executionIdString(executionId), reason);
        LOG.info(error);
    	if (eventsController != null) {
            eventsController.sendSuperUserMessage(AgentEventsController.NotifMsgLevel.INFO, error);
    	}
    }
    
    private String executionIdString(String executionId) {
    	return executionId != null ? executionId : ANONYMOUS_EXECUTION;
    }

    /**
     * Tag attached to every request this handler sends.
     */
    @Override
    public String getTag() {
        return "TST";
    }

    /**
     * Static URL builders; every URL starts from a root builder that already adds the agentId
     * query parameter.
     */
    static class Routes {
        static String buildStartExecutionUrl(String server){
            return createRootUrlBuilder_v3(server)
                    .build();
        }

        /**
         * Adds labId and agentId, and adds testGroupId only when it is non-null. executionId is
         * appended only for colored executions.
         */
        private static String buildEndExecutionUrl(String server, String labId, String executionId, String agentId, String testGroupId) {
            UrlBuilder urlBuilder = buildUrlWithLabIdParam(server, labId)
                    .withQueryParam("agentId", agentId)
                    .withNonNullQueryParam("testGroupId", testGroupId);
            if(executionId == null) {
                return urlBuilder.build();
            }
            return urlBuilder
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        static String buildGetExecutionUrl(String server, String labId) {
            return createRootUrlBuilder_v4(server, labId)
                    .build();
        }

        static String buildGetExecutionUrl(String server, String labId, String executionId) {
            return createRootUrlBuilder_v4(server, labId)
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        static String buildGetExecutionUrlWithFullStatus(String server, String labId, String executionId) {
            return createRootUrlBuilder_v4(server, labId)
                    .withQueryParam("includeFullStatus", "true")
                    .withQueryParam("executionId", executionId)
                    .build();
        }

        private static UrlBuilder createRootUrlBuilder_v3(String server) {
        	return new UrlBuilder()
        			.withHost(server)
        			.withPath(URL_PATHS_V3)
        			.withQueryParam("agentId", AgentId.getAgentId()); 
        }

        /**
         * The lab id is a path segment here, whereas the v3 end URL passes it as a query
         * parameter.
         */
        private static UrlBuilder createRootUrlBuilder_v4(String server, String labId) {
        	return new UrlBuilder()
        			.withHost(server)
        			.withPath("v4", "testExecution", labId)
        			.withQueryParam("agentId", AgentId.getAgentId());
        }
        
        private static UrlBuilder buildUrlWithLabIdParam(String server, String labId) {
            return createRootUrlBuilder_v3(server)
                    .withQueryParam("labId", labId);
        }
    }
}
