package io.velradex.onpremise.agents.infra.constants;

/**
 * All SL properties that might be used by different parts of the agent
 */
public final class SLProperties
{

    /**
     * Common prefix of all SL properties.
     */
    public static final String PREFIX = "sl.";

    /*
     * Interval in seconds between agent's pings.
     */
    public static final String AGENT_PING_SEND_SECS = PREFIX + "agentPingSec";

    /*
     * Max re-try attempts to send agent's test event (start/end), in case of an error.
     */
    public static final String AGENT_EVENTS_MAX_ATTEMPTS = PREFIX + "agentEventsMaxAttempts";

    /**
     * Name of the property controlling whether the agent's classes are appended to the system
     * class loader.
     */
    public static final String APPEND_TO_SYS_CLASSLOADER = PREFIX + "appendToSystemClassLoader";

    /**
     * <p>
     * Name of the App/Project to report the build to.
     * </p>
     */
    public static final String APP_NAME = PREFIX + "appName";

    /**
     * Interval in seconds for API analytics.
     */
    public static final String API_ANALYTICS_INTERVAL = PREFIX + "apiAnalyticsIntervalSec";

    /**
     * Location of boot strapper jar
     */
    public static final String BOOTSRAPPER_JAR_LOCATION = PREFIX + "bootstrapperJarLocation";

    /**
     * <p>
     * Branch name of the build
     * </p>
     */
    public static final String BRANCH_NAME = PREFIX + "branchName";

    /*
     * Build name for agent (instrumentation) events
     */
    public static final String BUILD_NAME = PREFIX + "buildName";

    /**
     * A direct build session ID. ArgumentFileReader.resolve is called with it first and with the
     * file property second.
     */
    public static final String BUILD_SESSION_ID = PREFIX + "buildSessionId";

    /*
     * Location of buildSessionId file
     */
    public static final String BUILD_SESSION_ID_FILE = PREFIX + "buildSessionIdFile";

    /**
     * Names class loaders the agent should skip.
     */
    public static final String CLASS_LOADERS_EXCLUDED = PREFIX + "classLoadersExcluded";

    /**
     * Note the dotted suffix: this becomes "sl.config.file", unlike the camel-case names around
     * it.
     */
    public static final String CONFIG_FILE = PREFIX + "config.file";

    /**
     * <p>
     * Customer account ID
     * </p>
     */
    public static final String CUSTOMER_ID = PREFIX + "customerId";

    /**
     * Enables bootstrapper agent.
     */
    public static final String ENABLED = PREFIX + "enabled";

    /**
     * The property name is "enableNoneZeroErrorCode", which differs from the constant's name; use
     * this constant rather than typing the string.
     */
    public static final String ENABLE_NON_ZERO_EXIT_CODE = PREFIX + "enableNoneZeroErrorCode";

    /**
     * Read by UpgradeConfigurationMapper; only the value "false" disables upgrade.
     */
    public static final String ENABLE_UPGRADE = PREFIX + "enableUpgrade";

    /**
     * Current environment
     */
    public static final String ENVIRONMET = PREFIX + "environment";

    /**
     * Distinct from ENVIRONMET above; this one is copied into the upgrade configuration.
     */
    public static final String ENVIRONMET_NAME = PREFIX + "environmentName";

    /**
     * Paired with INCLUDES to filter what the agent processes.
     */
    public static final String EXCLUDES = PREFIX + "excludes";

    /** Path to the file storage */
    public static final String FILE_STORAGE = PREFIX + "fileStorage";

    /**
     * <p>
     * Ignore SSL certificate errors
     * </p>
     */
    public static final String IGNORE_CERTIFICATE_ERRORS = PREFIX + "ignoreCertificateErrors";

    /**
     * Paired with EXCLUDES.
     */
    public static final String INCLUDES = PREFIX + "includes";

    /**
     * Color rotating interval.
     */
    public static final String INTERVAL = PREFIX + "interval";

    /**
     * Decides with which color the JVM will start the color calculation.
     */
    public static final String INITIAL_COLOR = PREFIX + "initialColor";

    /**
     * JUnit version.
     */
    public static final String JUNIT_VERSION = PREFIX + "junitVersion";

    /**
     * The property name is singular, "jarToExclude", though the constant is plural.
     */
    public static final String JARS_TO_EXCLUDE = PREFIX + "jarToExclude";

    /**
     * Lab Id.
     */
    public static final String LAB_ID = PREFIX + "labId";

    /**
     * Logs URL
     */
    public static final String LOGS_URL = PREFIX + "logsUrl";

    /**
     * <p>
     * Unique identifier of the module under analysis.
     * </p>
     */
    public static final String MODULE_ID = PREFIX + "uniqueModuleId";

    /**
     * Name of the module, kept apart from the unique module ID above.
     */
    public static final String MODULE_NAME = PREFIX + "moduleName";

    /**
     * Names the modules to skip.
     */
    public static final String MODULES_TO_SKIP = PREFIX + "modulesToSkip";

    /**
     * Location of SL Build Scanner
     */
    public static final String PATH_TO_BUILD_SCANNER = PREFIX + "buildScannerPath";

    /**
     * Location of SL build metadata file
     */
    public static final String PATH_TO_METAJSON = PREFIX + "pathToMetaJson";

    /**
     * Location of the test listener.
     */
    public static final String PATH_TO_TEST_LISTENER = PREFIX + "testListenerPath";

    /**
     * Copied into the upgrade configuration when it is non-empty.
     */
    public static final String PROXY = PREFIX + "proxy";

    /**
     * Path to a custom properties file
     */
    public static final String PROPERTIES_FILE = PREFIX + "propertiesFile";

    /**
     * Where to redirect the logic streams(output, error, both)
     */
    public static final String REDIRECT_STREAMS_TO = PREFIX + "redirectStreamsTo";

    /**
     * Name of the property that decides whether a module with nothing in it is still reported.
     */
    public static final String REPORT_EMPTY_MODULE = PREFIX + "reportEmptyModule";

    /**
     * <p>
     * Server URL
     * </p>
     */
    public static final String SERVER = PREFIX + "server";

    /**
     * Name of the tags property.
     */
    public static final String TAGS = PREFIX + "tags";

    /**
     * Name of the property holding the test execution identifier.
     */
    public static final String TEST_EXECUTION_ID = PREFIX + "testExecutionId";

    /**
     * If set, bootstrapper agent would use provided PID instead of the real one
     */
    public static final String TESTS_FAKE_PID = PREFIX + "tests.fakePid";

    /**
     * Instruct bootstrapper agent to use provided path to JDK to resolve JVM
     */
    public static final String TESTS_OVERRIDE_JDK_PATH = PREFIX + "tests.overrideJdkPath";

    /**
     * Name of the test stage property.
     */
    public static final String TEST_STAGE = PREFIX + "testStage";

    /**
     * Set again by SLBaseSettings after a token passes validation; a token here lets customerId
     * and server be omitted.
     */
    public static final String TOKEN = PREFIX + "token";

    /**
     * Location of token file
     */
    public static final String TOKEN_FILE = PREFIX + "tokenFile";

    /**
     * If true, color rotating logic will skip using initial and fallback to the second color in rotation pool.
     */
    public static final String USE_INITIAL_COLOR = PREFIX + "useInitialColor";

    /**
     * Location of the web application.
     */
    public static final String WEBAPP_LOCATION = PREFIX + "webappLocation";

    /**
     * Diagnostic properties, all under "sl.debug.".
     */
    public static class Debug
    {
        public static final String CLASSES_LOADING_STACK_TRACE = PREFIX + "debug.classesLoadingStackTrace";

        /**
         * List of method:class to be excluded
         */
        public static final String CLASSES_METHODS_EXCLUDED = PREFIX + "debug.classMethodsExcluded";
        /**
         * The property name is spelled correctly even though the constant's name is not.
         */
        public static final String DUMP_INSTRIMENTED_CLASS = PREFIX + "debug.dumpInstrumentedClass";
        public static final String STACK_TRACE_ON_SHUTDOWN = PREFIX + "debug.stackTraceOnShutdown";
    }

    /**
     * This PREFIX hides the outer one inside this class, so the names below are built from
     * "sl.featuresData" plus a dot. SLPropertiesFilter.getFeaturesProps selects on this prefix.
     */
    public static class FeaturesData
    {
        /*
         * Prefix of feature flag properties.
         */
        public static final String PREFIX = "sl.featuresData";

        /**
         * The dot is part of each suffix, giving names such as "sl.featuresData.addJunitListener".
         */
        public static final String ADD_JUNIT_LISTENER = PREFIX + ".addJunitListener";

        public static final String ADD_JUNIT_3_LISTENER = PREFIX + ".addJunit3Listener";

        public static final String ADD_JUNIT_4_LISTENER = PREFIX + ".addJunit4Listener";

        public static final String ADD_TESTNG_LISTENER = PREFIX + ".addTestNGListener";

        public static final String ADD_JMETER_LISTENER = PREFIX + ".addJMeterListener";

        public static final String ADD_DEFAULT_EXCEPTION_HANDLER = PREFIX + ".addDefaultExceptionHandler";

        /**
         * If set to TRUE, all http request would be compressed before sending.
         */
        public static final String COMPRESS_REQUESTS = PREFIX + ".compressRequests";

        /**
         * Shutdown delay, in seconds.
         */
        public static final String DELAY_SHUTDOWN_IN_SECS = PREFIX + ".delayShutdownInSeconds";

        public static final String DUMP_EVENTS = PREFIX + ".dumpEvents";

        public static final String DUMP_FOOTPRINTS = PREFIX + ".dumpFootprints";

        public static final String ENABLE_AMAZON_SQS = PREFIX + ".enableAmazonSQS";

        /**
         * Each of the enable flags below is one property under "sl.featuresData.".
         */
        public static final String ENABLE_APACHE_MIN_HTTP_CLIENT = PREFIX + ".enableApacheMinimalHttpClient";

        public static final String ENABLE_APACHE_INTERNAL_HTTP_CLIENT = PREFIX + ".enableApacheInternalHttpClient";

        public static final String ENABLE_APACHE_ABSTRACT_HTTP_CLIENT = PREFIX + ".enableApacheAbstractHttpClient";

        public static final String ENABLE_BRANCH_COVERAGE = PREFIX + ".enableBranchCoverage";

        public static final String ENABLE_CODE_COVERAGE = PREFIX + ".enableCodeCoverage";

        public static final String ENABLE_JAVA_URL = PREFIX + ".enableJavaUrl";

        public static final String ENABLE_JETTY = PREFIX + ".enableJetty";

        public static final String ENABLE_JERSEY = PREFIX + ".enableJersey";

        public static final String ENABLE_HTTP_COLORING = PREFIX + ".enableHttpColoring";

        public static final String ENABLE_LINE_COVERAGE = PREFIX + ".enableLineCoverage";

        public static final String ENABLE_NETTY = PREFIX + ".enableNetty";

        public static final String ENABLE_PER_THREAD_COVERAGE = PREFIX + ".enablePerThreadCoverage";

        public static final String ENABLE_PROCESS_COLORING = PREFIX + ".enableProcessColoring";

        public static final String ENABLE_RESOLVING_WITHOUT_HASH = PREFIX + ".enableResolvingWithoutHash";

        public static final String ENABLE_RABBITMQ = PREFIX + ".enableRabbitMQ";

        public static final String ENABLE_SELENIUM_COLORING = PREFIX + ".enableSeleniumColoring";

        public static final String ENABLE_SPRING = PREFIX + ".enableSpring";

        public static final String ENABLE_QUEUES_COLORING = PREFIX + ".enableQueuesColoring";

        public static final String ENABLE_TEST_END_SUPPORT = PREFIX + ".enableTestEndSupport";

        public static final String ENABLE_TEST_FRAMEWORK_INTEGRATION = PREFIX + ".enableTestFrameworksIntegration";

        public static final String ENABLE_TEST_PARTICIPANT_NOTIFIER = PREFIX + ".enableTestParticipantNotifier";

        public static final String IGNORE_CLASS_FORMAT_EXCEPTION = PREFIX + ".ignoreClassFormatExceptions";

        /**
         * When this feature flag is on, we ignore class methods that does not have any line numbers
         */
        public static final String IGNORE_METHODS_WITHOUT_LINE_NUMBERS =
                PREFIX + ".ignoreMethodsWithoutLineNumbers";

        public static final String LOG_CLASS_SOURCE = PREFIX + ".logClassSource";

        /**
         * If TRUE, agent would instrument constructors
         */
        public static final String REPORT_ON_CONSTRUCTORS = PREFIX + ".reportOnConstructors";
        /**
         * If TRUE, agent would instrument getters and setters
         */
        public static final String REPORT_ON_GETTERS_AND_SETTERS = PREFIX + ".reportOnGettersAndSetters";

        /**
         * Whether footprints are sent
         */
        public static final String SEND_FOOTPRINTS = PREFIX + ".sendFootprints";

        /**
         * If set, large footprints are split into multiple smaller chunks.
         */
        public static final String SEND_PARTIAL_FOOTPRINTS = PREFIX + ".sendPartialFootprints";

        /**
         * Whether test events are sent
         **/
        public static final String SEND_TESTEVENTS = PREFIX + ".sendTestEvents";

        /**
         * Name of the flag for shutting down when Surefire exits.
         */
        public static final String SHUTDOWN_ON_SUREFIRE_EXIT = PREFIX + ".shutdownOnSurefireExit";
    }

	/**
	 * Inside this class PREFIX is the outer "sl.", so these names carry no "http." segment unless
	 * it is spelled out.
	 */
	public static class Http
	{
		/**
		 * If set, compress all http requests.
		 */
		public static final String COMPRESS_REQUESTS = PREFIX + "jsonClient.compressRequests";

		/**
		 * if set, use Apache HTTP client wrapper.
		 */
		public static final String USE_APACHE_CLIENT = PREFIX + "useApacheClient";
	    /**
	     * Name of the debug log property for the Apache HTTP client.
	     */
	    public static final String APACHE_CLIENT_DEBUG_LOG = PREFIX + "httpDebugLog";

		/**
		 * Max re-try attempts in case of failure
		 */
		public static final String MAX_ATTEMPS = PREFIX + "httpMaxAttempts";

		/**
		 * Interval between re-try attempts in case of failure
		 */
		public static final String ATTEMPT_INTERVAL = PREFIX + "httpAttemptInterval";

		/**
		 * Http response body printed in logs only if not exceeds this limit.
		 */
		public static final String MAX_PRINT_BODY_SIZE = PREFIX + "maxPrintBodySize";
	}

	/**
	 * Logging properties for java agent
	 */
	public static class Log
	{
		/**
		 * Name of the property that turns agent logging on or off.
		 */
		public static final String ENABLED = PREFIX + "log.enabled";

		/**
		 * File max count for rolling log logic.
		 */
		public static final String COUNT = PREFIX + "log.count";

		/**
		 * File name for the log.
		 */
		public static final String FILE_NAME = PREFIX + "log.filename";

		/**
		 * Folder the log file is written to.
		 */
		public static final String FOLDER = PREFIX + "log.folder";

		/**
		 * File max size, for rolling log logic
		 */
		public static final String LIMIT = PREFIX + "log.limit";

		/**
		 * Expected values are the level names in Constants, such as "debug" or "off".
		 */
		public static final String LEVEL = PREFIX + "log.level";

		/**
		 * Special SL logger.
		 */
		public static final String SL_LOGBACK = PREFIX + "logback";

		/**
		 * Built on SL_LOGBACK, so it becomes "sl.logback.lockTimeout".
		 */
		public static final String SL_LOGBACK_LOCK_TIMEOUT = SL_LOGBACK + ".lockTimeout";

		/**
		 * Name of the property for writing logs to the console.
		 */
		public static final String TO_CONSOLE = PREFIX + "log.toConsole";

		/**
		 * Name of the property for writing logs to a file.
		 */
		public static final String TO_FILE = PREFIX + "log.toFile";

		/**
		 * Name of the property for sending logs when the agent shuts down.
		 */
		public static final String SEND_LOGS_ON_SHUTDOWN = PREFIX + "log.sendLogsOnShutdown";

		/**
		 * Interval for sending logs, in minutes.
		 */
		public static final String SEND_INTERVAL_MIN = PREFIX + "log.sendIntervalMin";

		/**
		 * Maximum size of logs sent, in megabytes.
		 */
		public static final String SEND_MAX_SIZE_MB = PREFIX + "log.sendMaxSizeMB";
	}

	/**
	 * Source Code Management properties
	 */
	public static class Scm
	{
		/**
		 * SCM URL
		 */
		public static final String BASE_URL = PREFIX + "scm.baseUrl";

		/**
		 * Number of commits to send back in one interval.
		 */
		public static final String COMMIT_HISTORY_LENGTH = PREFIX + "scm.commitHistoryLength";

		/**
		 * SCM Provider
		 */
		public static final String PROVIDER = PREFIX + "scm.provider";

		/**
		 * SCM agent version
		 */
		public static final String VERSION = PREFIX + "scm.version";

		/**
		 * SCM type
		 */
		public static final String TYPE = PREFIX + "scm";

	}

    /**
     * The boolean is written as "true" or "false", for example "-Dsl.enabled=true".
     */
    public static String toJvmAgr(String propertyName, boolean propertyValue)
    {
        return toJvmAgr(propertyName, Boolean.toString(propertyValue));
    }

    /**
     * Neither part is quoted or escaped, so a value containing spaces is emitted as is.
     */
    public static String toJvmAgr(String propertyName, String propertyValue)
    {
        return String.format("-D%s=%s", propertyName, propertyValue);
    }

    /**
     * <p>
     * If you want to print all SL specific properties, better use the SLPropertiesFilter class
     * </p>
     *
     * @see SLPropertiesFilter
     */
    private SLProperties()
    {
    }

}
