/*
 * Defines the HTTP header names under which agent metadata is sent, plus the fixed value for the
 * technology header.
 */
package io.velradex.onpremise.agents.infra.http.api;

/**
 * Contains constants for the agent metadata HTTP headers names.
 */
public class AgentMetadataHeaders {

    // headers names
    public static final String AGENT_TYPE_HEADER_NAME = "x-sl-agentType";
    public static final String BUILD_SESSION_ID_HEADER_NAME = "x-sl-buildSessionId";
    /**
     * This header and the technology header are set on every request directly, not from the stored
     * metadata map, so they are always sent.
     */
    public static final String AGENT_ID_HEADER_NAME = "x-sl-agentId";
    public static final String AGENT_VERSION_HEADER_NAME = "x-sl-agentVersion";
    public static final String AGENT_TECHNOLOGY_HEADER_NAME = "x-sl-agentTechnology";
    public static final String LAB_ID_HEADER_NAME = "x-sl-labId";
    public static final String APP_NAME_HEADER_NAME = "x-sl-appName";
    public static final String BUILD_NAME_HEADER_NAME = "x-sl-buildName";
    public static final String BRANCH_NAME_HEADER_NAME = "x-sl-branchName";
    /**
     * The execution id is stored and sent like the other optional values, but only once a value
     * has been set.
     */
    public static final String EXECUTION_ID_HEADER_NAME = "x-sl-executionId";
    public static final String TEST_PROJECT_ID_HEADER_NAME = "x-sl-testProjectId";
    public static final String PR_ID_HEADER_NAME = "x-sl-prId";

    /**
     * The only value sent under AGENT_TECHNOLOGY_HEADER_NAME.
     */
    public static final String AGENT_TECHNOLOGY_VALUE = "Java";
}
