package io.velradex.plugins.engine.clibuilders;

import lombok.Generated;

/**
 * Constants class for VelraDex Agent arguments.
 * This utility class can not be instantiated.
 */
public final class SLArguments {

    //== Arguments for any agents ==

    public static final String APP_NAME = "appname";
    public static final String BRANCH = "branch";
    public static final String BUILD = "build";
    public static final String BUILD_SESSION_ID = "buildsessionid";
    public static final String ENABLE_NON_ZERO_EXIT_CODE = "enableNoneZeroErrorCode";
    public static final String FILES_INCLUDED = "filesincluded";
    public static final String FILES_EXCLUDED = "filesexcluded";
    public static final String JAR = "jar";
    public static final String JAVA = "java";
    public static final String JAVA_AGENT = "javaagent:";
    public static final String MODULE_NAME = "moduleName";
    public static final String SOURCE_DIRECTORY = "sourceDirectory";
    public static final String PATH_TO_METADATA = "pathToMetaJson";
    public static final String PROXY = "proxy";
    public static final String PACKAGES_INCLUDED = "packagesincluded";
    public static final String PACKAGES_EXCLUDED = "packagesexcluded";
    public static final String RECURSIVE = "recursive";
    public static final String TOKEN = "token";
    public static final String SERVER = "server";
    public static final String WORKSPACE = "workspacepath";

    //== Arguments exclusive for Build Scanner ==

    public static final String SCAN = "scan";

    //== Jacoco related properties ==

    public static final String JACOCO_PROPERTY = "jacoco.skip";

    public static final String SL_ENABLE_JACOCO = "sl.enableJacoco";

    @Generated
    private SLArguments() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
