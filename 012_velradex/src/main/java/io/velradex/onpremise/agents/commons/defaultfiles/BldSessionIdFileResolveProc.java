package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

/**
 * Defines the sequence of actions to follow in order to look for the build session id file. Includes validations
 * for file existence. Does not include validations related to the contents of the file.
 *
 */
public class BldSessionIdFileResolveProc extends DefaultFileResolveProcedure {

    /**
     * Null unless the location constructor is used, in which case step 2 of execute is skipped.
     */
    private String slAgentLocation;

    public BldSessionIdFileResolveProc() {
        super("sl.buildSessionIdFile", "buildSessionId");
    }

    /**
     * Generates a resolve procedure instance which includes sl-agent.jar location.
     *
     * @param slAgentLocation
     */
    public BldSessionIdFileResolveProc(String slAgentLocation) {
        this();
        this.slAgentLocation = slAgentLocation;
    }

    protected BldSessionIdFileResolveProc(JvmUtils jvmUtils) {
        super("sl.buildSessionIdFile", "buildSessionId", jvmUtils);
    }

    /**
     * Generates a resolve procedure instance which includes sl-agent.jar location.
     *
     * @param slAgentLocation
     * @param jvmUtils
     */
    public BldSessionIdFileResolveProc(String slAgentLocation, JvmUtils jvmUtils) {
        // Chains through this(slAgentLocation), so the default JvmUtils is created first and then
        // replaced.
        this(slAgentLocation);
        setJvmUtils(jvmUtils);
    }

    /**
     * Tries to resolve the BuildSessionId file name. It runs the following sequence of actions.
     * Stops running the sequence when one of the steps succeeds.
     *
     */
    @Override
    public String execute() {
        // The finally block records a temporary file extracted from an archive so it can be
        // deleted later, on every return path.
        try {
            // 1. System property or main class location
            if (super.execute() != null) {
                // Full resolved file path already set
                return getResolvedFileName();
            }

            // 2. Passed agent location if exists
            if (this.slAgentLocation != null) {
                // Only the folder itself is searched, not its subfolders.
                String locationTxtFilePath = lookInFolder(this.slAgentLocation);
                if (locationTxtFilePath != null) {
                    return getResolvedFileName();
                }
            }

            return null;
        } finally {
            DefaultTempFilesHandler.handleTemporaryFile(this, getResolvedFileName());
        }
    }
}
