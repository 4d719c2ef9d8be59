package io.velradex.onpremise.agents.infra.constants;

/**
 * All constants that might be used by different part of the agent
 */
public final class Constants
{
	/**
	 * Compare against these with equalsIgnoreCase where user input is involved, since values such
	 * as "FALSE" are common.
	 */
	public static final String TRUE = "true";
    /**
     * Used by the upgrade mapper, where only this exact word in any case disables upgrade.
     */
    public static final String FALSE = "false";
    
	/**
	 * Trace logger level.
	 */
	public static final String TRACE_LVL = "trace";

	/**
	 * debug logger level.
	 */
	public static final String DEBUG_LVL = "debug";

	/**
	 * Info Logger level
	 */
	public static final String INFO_LVL = "info";
	
	/**
	 * Warning Logger level
	 */
	public static final String WARN_LVL = "warn";

	/**
	 * error logger level
	 */
	public static final String ERROR_LVL = "error";

    /**
     * Logging for all logging levels
     */
    public static final String ALL_LVL = "all";

    /**
     * Turning off logging
     */
    public static final String OFF_LVL = "off";

    /**
     * Default agent file extension
     */
    public static final String DEFAULT_FILE_EXTENSION = ".txt";

    /**
     * Default token file name, without extension.
     */
    public static final String DEFAULT_TOKEN_FILE_NAME = "sltoken";

    /**
     * Default buildSessionId file name, without extension.
     */
    public static final String DEFAULT_SESSION_ID_FILE_NAME = "buildSessionId";
    
    /**
     * Default token file name with extension.
     */
    public static final String DEFAULT_TOKEN_FILE_NAME_WITH_EXTENSION = DEFAULT_TOKEN_FILE_NAME + DEFAULT_FILE_EXTENSION;

    /**
     * Default buildSessionId file name with extension.
     */
    public static final String DEFAULT_SESSION_ID_FILE_NAME_WITH_EXTENSION = DEFAULT_SESSION_ID_FILE_NAME + DEFAULT_FILE_EXTENSION;

    /**
     * Default location of tomcat standalone.
     */
    public static final String DEFAULT_TOMCAT_WAR_LOCATION = "webapps";

    /**
     * Standard JVM system property names read by the agent.
     */
    public static class SysProps {

        /**
         * The current working directory of the JVM process.
         */
        public static final String WORKING_DIRECTORY_PROP = "user.dir";
        /**
         * Holds the main class and arguments the JVM was launched with, as set by HotSpot JVMs.
         */
        public static final String JAVA_RUN_COMMAND = "sun.java.command";
        /**
         * The platform temporary directory.
         */
        public static final String TEMP_FOLDER_KEY = "java.io.tmpdir";

    }

	/**
     * Considering that utility classes should not have a public or default constructor, we add a private
     * constructor to hide the implicit one
     */
	private Constants()
	{
		
	}
}
