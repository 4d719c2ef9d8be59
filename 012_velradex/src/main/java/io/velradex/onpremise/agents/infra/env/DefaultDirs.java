/*
 * Holds the JVM working directory, read once at class load, and a relative default workspace path.
 */
package io.velradex.onpremise.agents.infra.env;

import lombok.experimental.UtilityClass;

@UtilityClass
public class DefaultDirs {
    public static final String WORKING_DIR = System.getProperty("user.dir");
    public static final String DEFAULT_WORKSPACE_PATH = ".";
}
