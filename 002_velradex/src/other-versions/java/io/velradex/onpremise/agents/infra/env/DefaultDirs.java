/*
 * Holds default directory constants: the JVM working directory, read once from user.dir when the
 * class loads, and '.' as the default workspace.
 */
package io.velradex.onpremise.agents.infra.env;

/**
 * Utility class to hold all default directories
 */
public final class DefaultDirs {

    private DefaultDirs() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static final String WORKING_DIR = System.getProperty("user.dir");

    public static final String DEFAULT_WORKSPACE_PATH = ".";
}
