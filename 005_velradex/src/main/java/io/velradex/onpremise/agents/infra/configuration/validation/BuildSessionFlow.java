package io.velradex.onpremise.agents.infra.configuration.validation;

/** What a build step does about its build session, chosen from its create flags. */
public enum BuildSessionFlow {
    /**
     * ERROR_AMBIGUOUS_PARAMS is the outcome when both create flags are set.
     */
    CREATE_BUILD_SESSION, CREATE_PR_BUILD_SESSION, RESOLVE_EXISTING_SESSION, ERROR_AMBIGUOUS_PARAMS
}
