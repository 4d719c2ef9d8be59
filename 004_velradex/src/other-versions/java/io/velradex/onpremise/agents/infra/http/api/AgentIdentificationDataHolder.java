package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.slf4j.Logger;

/**
 * This class contains all the agent identification data in a ConcurrentHashMap which key is the header name and value
 * is the header value.</br> The values are added as headers to the agent's HTTP requests.
 */
public class AgentIdentificationDataHolder {

    /**
     * All state is static and shared across the JVM; the concurrent map allows setters and request
     * building on different threads.
     */
    private static final Logger LOG = LogFactory.getLogger(AgentIdentificationDataHolder.class);

    @Getter
    private static final ConcurrentHashMap<String, String> metadataHeaderValues = new ConcurrentHashMap<>();

    /**
     * Sets the agent type value.
     *
     * @param agentType the agent type to set
     */
    public static void setAgentType(String agentType) {
        // Each setter removes its header when given null or empty, so a later set can clear an
        // earlier value.
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.AGENT_TYPE_HEADER_NAME, agentType);
    }

    /**
     * Sets the build session ID value.
     *
     * @param buildSessionId the build session ID to set
     */
    public static void setBuildSessionId(String buildSessionId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.BUILD_SESSION_ID_HEADER_NAME, buildSessionId);
    }

    /**
     * Sets the agent version value.
     *
     * @param agentVersion the agent version to set
     */
    public static void setAgentVersion(String agentVersion) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.AGENT_VERSION_HEADER_NAME, agentVersion);
    }

    /**
     * Sets the lab id value.
     *
     * @param labId the lab id to set
     */
    public static void setLabId(String labId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.LAB_ID_HEADER_NAME, labId);
    }

    /**
     * Sets the app name value.
     *
     * @param appName the app name to set
     */
    public static void setAppName(String appName) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.APP_NAME_HEADER_NAME, appName);
    }

    /**
     * Sets the build name value.
     *
     * @param buildName the build name to set
     */
    public static void setBuildName(String buildName) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.BUILD_NAME_HEADER_NAME, buildName);
    }

    /**
     * Sets the branch name value.
     *
     * @param branchName the branch name to set
     */
    public static void setBranchName(String branchName) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.BRANCH_NAME_HEADER_NAME, branchName);
    }

    /**
     * Sets the execution id value.
     *
     * @param executionId the execution id to set
     */
    public static void setExecutionId(String executionId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.EXECUTION_ID_HEADER_NAME, executionId);
    }

    /**
     * Sets the agent type and version values.
     *
     * @param agentType    the agent type to set
     * @param agentVersion the agent version to set
     */
    public static void setAgentData(String agentType, String agentVersion) {
        setAgentType(agentType);
        setAgentVersion(agentVersion);
    }

    /**
     * Sets the agent data values.
     *
     * @param agentType    the agent type to set
     * @param agentVersion the agent version to set
     * @param buildSessionId the build session ID to set
     * @param labId        the lab id to set
     */
    public static void setAgentData(String agentType, String agentVersion, String buildSessionId, String labId) {
        // Null or empty arguments clear their headers rather than leaving earlier values in place.
        setAgentType(agentType);
        setAgentVersion(agentVersion);
        setBuildSessionId(buildSessionId);
        setLabId(labId);
    }

    /**
     * Sets the build session data values.
     *
     * @param appName      the app name to set
     * @param branchName   the branch name to set
     * @param buildName    the build name to set
     * @param bsId         the build session ID to set
     */
    public static void setBuildSessionData(String appName, String branchName, String buildName, String bsId) {
        setAppName(appName);
        setBranchName(branchName);
        setBuildName(buildName);
        setBuildSessionId(bsId);
    }

    /**
     * Sets the test project id value.
     *
     * @param testProjectId the test project id value to set
     */
    public static void setTestProjectId(String testProjectId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.TEST_PROJECT_ID_HEADER_NAME, testProjectId);
    }

    /**
     * Sets the pull request id value.
     *
     * @param prId the pull request id value to set
     */
    public static void setPrId(String prId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.PR_ID_HEADER_NAME, prId);
    }

    /**
     * Sets the build session data values from an initialized {@link BuildSessionData} object.
     *
     * @param buildSessionData an initialized {@link BuildSessionData} object
     */
    public static void setBuildSessionData(BuildSessionData buildSessionData) {
        // The argument must not be null; its individual fields may be null and then clear their
        // headers.
        setAppName(buildSessionData.getAppName());
        setBranchName(buildSessionData.getBranchName());
        setBuildName(buildSessionData.getBuildName());
        setBuildSessionId(buildSessionData.getBuildSessionId());
    }

    /**
     * Sets the agent identification data values from an initialized {@link AgentIdentificationData} object.
     *
     * @param agentIdentificationData an initialized {@link AgentIdentificationData} object
     */
    public static void setAgentIdentificationData(AgentIdentificationData agentIdentificationData) {
        // A null argument throws NullPointerException; null fields clear their headers, so this
        // replaces every listed value at once.
        setAgentType(agentIdentificationData.getAgentType());
        setAgentVersion(agentIdentificationData.getAgentVersion());
        setLabId(agentIdentificationData.getLabId());
        setAppName(agentIdentificationData.getAppName());
        setBranchName(agentIdentificationData.getBranchName());
        setBuildName(agentIdentificationData.getBuildName());
        setBuildSessionId(agentIdentificationData.getBuildSessionId());
        // Equivalent to setTestProjectId and setPrId; the execution id is not touched here.
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.TEST_PROJECT_ID_HEADER_NAME, agentIdentificationData.getTestProjectId());
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.PR_ID_HEADER_NAME, agentIdentificationData.getPrId());
    }

    /**
     * Add all agent identification data values to a provided {@link HttpUriRequestBase}.
     *
     * @param httpRequest a {@link HttpUriRequestBase}
     */
    public static void setAgentMetadataHttpHeaders(HttpUriRequestBase httpRequest) {
        // Agent id and technology are always sent and read fresh, so regenerate takes effect on
        // the next request.
        httpRequest.setHeader(AgentMetadataHeaders.AGENT_ID_HEADER_NAME, AgentId.getAgentId());
        httpRequest.setHeader(AgentMetadataHeaders.AGENT_TECHNOLOGY_HEADER_NAME, AgentMetadataHeaders.AGENT_TECHNOLOGY_VALUE);
        // The value is looked up again after filtering; a concurrent removal between the two reads
        // could pass null to setHeader.
        metadataHeaderValues.keySet().stream()
                .filter(parameter -> StringUtils.isNotEmpty(metadataHeaderValues.get(parameter)))
                .forEach(parameter -> httpRequest.setHeader(parameter, metadataHeaderValues.get(parameter)));
    }

    /**
     * Puts a key-value pair to metadata values holder.</br> If the provided value is null or empty and the key exists
     * in the metadata values holder, removes the key from the holder.
     *
     * @param key   a String key
     * @param value a String value
     */
    private static void putOrRemoveIfValueIsNull(String key, String value) {
        // Empty values are treated like null, so no header is ever stored with an empty value.
        if (StringUtils.isNotEmpty(value)) {
            metadataHeaderValues.put(key, value);
        } else if (metadataHeaderValues.containsKey(key)) {
            LOG.debug("removing metadata key: {}", key);
            metadataHeaderValues.remove(key);
        }
    }

    /**
     * Package-private so only same-package code can reset the shared headers.
     */
    static void clear() {
        metadataHeaderValues.clear();
    }
}
