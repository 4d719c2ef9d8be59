package io.velradex.onpremise.agents.infra.configuration.validation;

/**
 * Maps the two create-session flags to a BuildSessionFlow.
 */
public final class BuildSessionIdFlowResolver {

    private BuildSessionIdFlowResolver() {
    }

    /**
     * Create a build session, or a pull request build session, when one flag asks for it; resolve
     * the given session when neither does; both flags at once are an error.
     */
    public static BuildSessionFlow resolveFlow(boolean createBuildSession, boolean createPRBuildSession) {
        // Checked first; otherwise createBuildSession alone would win when both flags are set.
        if (createBuildSession && createPRBuildSession) {
            return BuildSessionFlow.ERROR_AMBIGUOUS_PARAMS;
        }
        if (createBuildSession) {
            return BuildSessionFlow.CREATE_BUILD_SESSION;
        }
        return createPRBuildSession ? BuildSessionFlow.CREATE_PR_BUILD_SESSION : BuildSessionFlow.RESOLVE_EXISTING_SESSION;
    }
}
