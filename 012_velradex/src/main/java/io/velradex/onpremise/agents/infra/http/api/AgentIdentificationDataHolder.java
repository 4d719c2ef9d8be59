/*
 * Keeps one process-wide map from HTTP header names to agent and build metadata, and stamps those
 * values onto outgoing requests. The setters, including the grouped ones that fan out to several
 * of them, all go through putOrRemoveIfValueIsNull, so passing an empty value clears a header
 * rather than storing it. addAgentParametersToHttpHeaders reads the map when it is called, so a
 * request carries whatever was last set before it. Setters may run on other threads meanwhile,
 * because the map is concurrent.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AgentIdentificationDataHolder {
    
    private static final Logger LOG = LogFactory.getLogger(AgentIdentificationDataHolder.class);

    private static final String AGENT_TYPE_HEADER_NAME = "x-sl-agentType";
    private static final String BUILD_SESSION_ID_HEADER_NAME = "x-sl-bsid";
    private static final String AGENT_ID_HEADER_NAME = "x-sl-agentId";
    private static final String AGENT_VERSION_HEADER_NAME = "x-sl-agentVersion";
    private static final String AGENT_TECHNOLOGY_HEADER_NAME = "x-sl-agentTechnology";

    private static final String LAB_ID_HEADER_NAME = "x-sl-labId";
    private static final String APP_NAME_HEADER_NAME = "x-sl-appName";
    private static final String BUILD_NAME_HEADER_NAME = "x-sl-buildName";
    private static final String BRANCH_NAME_HEADER_NAME = "x-sl-branchName";

    private static final String EXECUTION_ID_HEADER_NAME = "x-sl-executionId";

    private static final String AGENT_TECHNOLOGY_VALUE = "Java";

    /**
     * Shared by every caller in the JVM; it holds only values that passed the isNotEmpty check,
     * keyed by header name.
     */
    private static final ConcurrentHashMap<String, String> metadataHeaderValues = new ConcurrentHashMap<>();

    public static void setAgentType(String agentType) {
        putOrRemoveIfValueIsNull(AGENT_TYPE_HEADER_NAME, agentType);
    }

    public static void setBuildSessionId(String buildSessionId) {
        putOrRemoveIfValueIsNull(BUILD_SESSION_ID_HEADER_NAME, buildSessionId);
    }

    public static void setAgentVersion(String agentVersion) {
        putOrRemoveIfValueIsNull(AGENT_VERSION_HEADER_NAME, agentVersion);
    }

    public static void setLabId(String labId) {
        putOrRemoveIfValueIsNull(LAB_ID_HEADER_NAME, labId);
    }

    public static void setAppName(String appName) {
        putOrRemoveIfValueIsNull(APP_NAME_HEADER_NAME, appName);
    }

    public static void setBuildName(String buildName) {
        putOrRemoveIfValueIsNull(BUILD_NAME_HEADER_NAME, buildName);
    }

    public static void setBranchName(String branchName) {
        putOrRemoveIfValueIsNull(BRANCH_NAME_HEADER_NAME, branchName);
    }

    public static void setExecutionId(String executionId) {
        putOrRemoveIfValueIsNull(EXECUTION_ID_HEADER_NAME, executionId);
    }

    public static void setTestProjectId(String testProjectId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.TEST_PROJECT_ID_HEADER_NAME, testProjectId);
    }

    public static void setPrId(String prId) {
        putOrRemoveIfValueIsNull(AgentMetadataHeaders.PR_ID_HEADER_NAME, prId);
    }

    /**
     * Touches only type and version; build session id, lab id and the other headers keep their
     * current values.
     */
    public static void setAgentData(String agentType, String agentVersion) {
        setAgentType(agentType);
        setAgentVersion(agentVersion);
    }

    public static void setAgentData(String agentType, String agentVersion, String buildSessionId, String labId) {
        setAgentType(agentType);
        setAgentVersion(agentVersion);
        setBuildSessionId(buildSessionId);
        setLabId(labId);
    }

    /**
     * Leaves agent type, version and lab id unchanged, so it can follow setAgentData to add build
     * details.
     */
    public static void setBuildSessionData(String appName, String branchName, String buildName, String bsId) {
        setAppName(appName);
        setBranchName(branchName);
        setBuildName(buildName);
        setBuildSessionId(bsId);
    }

    /**
     * Same as the four-argument form but takes the values from the object; a null buildSessionData
     * throws before any header is changed.
     */
    public static void setBuildSessionData(BuildSessionData buildSessionData) {
        setAppName(buildSessionData.getAppName());
        setBranchName(buildSessionData.getBranchName());
        setBuildName(buildSessionData.getBuildName());
        setBuildSessionId(buildSessionData.getBuildSessionId());
    }

    /**
     * Writes seven headers and leaves execution id, test project id and PR id as they were. A
     * field that fails the isNotEmpty check removes its header.
     */
    public static void setAgentIdentificationData(AgentIdentificationData agentIdentificationData) {
        setAgentType(agentIdentificationData.getAgentType());
        setAgentVersion(agentIdentificationData.getAgentVersion());
        setLabId(agentIdentificationData.getLabId());
        setAppName(agentIdentificationData.getAppName());
        setBranchName(agentIdentificationData.getBranchName());
        setBuildName(agentIdentificationData.getBuildName());
        setBuildSessionId(agentIdentificationData.getBuildSessionId());
    }

    public static void addAgentParametersToHttpHeaders(HttpUriRequestBase httpRequest) {
        // Agent id and technology go on every request regardless of the map; setHeader replaces
        // any header of the same name already on the request.
        httpRequest.setHeader(AGENT_ID_HEADER_NAME, AgentId.getAgentId());
        httpRequest.setHeader(AGENT_TECHNOLOGY_HEADER_NAME, AGENT_TECHNOLOGY_VALUE);

        // Add all metadata header values
        metadataHeaderValues.keySet().stream()
                .filter(parameter -> StringUtils.isNotEmpty(metadataHeaderValues.get(parameter)))
                .forEach(parameter -> httpRequest.setHeader(parameter, metadataHeaderValues.get(parameter)));
    }
    /**
     * ConcurrentHashMap rejects null values, so an absent value is handled by removing the key
     * instead of storing it. A later empty call therefore undoes an earlier set: setLabId("lab1")
     * then setLabId("") leaves no x-sl-labId header on later requests.
     */
    private static void putOrRemoveIfValueIsNull(String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            metadataHeaderValues.put(key, value);
        } else {
            LOG.debug("AgentIdentificationDataHolder remove key:{}", key);
            metadataHeaderValues.remove(key);
        }
    }

}
