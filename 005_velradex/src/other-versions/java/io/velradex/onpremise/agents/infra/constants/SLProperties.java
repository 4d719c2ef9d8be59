/*
 * Defines the names of the system properties that configure the agent, every one starting with
 * "sl.", grouped into nested holder classes by area such as footprints, feature toggles, test
 * impact, HTTP, logging and source control. Most keys are built by joining PREFIX to a suffix, and
 * some nested classes add a sub-prefix of their own, so the resulting string is exactly what must
 * follow -D on the command line. The two toJvmAgr overloads turn a key and a value into such a JVM
 * argument. Nearly all keys are static final Strings built only from constants, so the compiler
 * copies their text into every class that uses them.
 */
package io.velradex.onpremise.agents.infra.constants;

/**
 * Compiles a list of all possible configuration properties for the agent
 *
 */
public final class SLProperties {

	/**
	 * The shared start of the keys below and part of each key's text, so changing it renames all
	 * of those properties at once. The exceptions are Tia and the two Scm keys that spell out
	 * "sl." themselves. Classes compiled against the old value keep the old text they copied until
	 * they are recompiled.
	 */
	public static final String PREFIX = "sl.";
	
	/**
	 * Flat keys sit directly under the prefix with no sub-segment, e.g. "sl.agentPingSec" and
	 * "sl.agentEventsMaxAttempts".
	 */
	public static final String AGENT_PING_SEND_SECS = PREFIX + "agentPingSec";
    public static final String AGENT_EVENTS_MAX_ATTEMPTS = PREFIX + "agentEventsMaxAttempts";
    public static final String AGENT_EVENTS_ENABLE = PREFIX + "agentEventsEnable";

	public final static String APPEND_TO_SYS_CLASSLOADER = PREFIX + "appendToSystemClassLoader";
    
    public final static String APP_NAME = PREFIX + "appName";
    public final static String TEST_GROUP_ID = PREFIX + "testGroupId";
     
	/**
	 * Points to the location of the bootstrapper jar
	 */
	public static final String BOOTSTRAPPER_JAR_LOCATION = PREFIX + "bootstrapperJarLocation";

	/**
	 * Points to the location of the bootstrapper jar
	 * @deprecated This property name contains a typo. Use the correctly spelled {@link #BOOTSTRAPPER_JAR_LOCATION}.
	 */
	@Deprecated
	public static final String BOOTSRAPPER_JAR_LOCATION = BOOTSTRAPPER_JAR_LOCATION;

	/**
	 * Points to the location of the testng jar
	 */
	public static final String TESTNG_JAR_LOCATION = PREFIX + "testNgJarLocation";

	/**
	 * Points to the location of the opentelemetry java agent jar
	 */
	public static final String OPENTELEMETRY_AGENT_JAR_LOCATION = PREFIX + "opentelemetryAgentJarLocation";

	/**
	 * Points to the location of the opentelemetry extension jar
	 */
	public static final String OTEL_EXTENSION_JAR_LOCATION = PREFIX + "otelExtensionJarLocation";

	/**
	 * Points to the location of the java agent core jar
	 */
	public static final String JAVA_AGENT_CORE_JAR_LOCATION = PREFIX + "javaAgentCoreJarLocation";

	public static final String BRANCH_NAME = PREFIX + "branchName";

	public static final String BUILD_NAME = PREFIX + "buildName";

	public static final String BUILD_SESSION_ID = PREFIX + "buildSessionId";

	public static final String BUILD_SESSION_ID_FILE = PREFIX + "buildSessionIdFile";

	/**
	 * Allows to exclude specific class loaders by the name
	 */
	public static final String CLASS_LOADERS_EXCLUDED = PREFIX + "classLoadersExcluded";

	/**
	 * Some keys contain dots after the prefix, such as "sl.config.file" here and "sl.java.home"
	 * below. The dot is part of the key text and does not match any nesting in this class.
	 */
	public static final String CONFIG_FILE = PREFIX + "config.file";

	public static final String CUSTOMER_ID = PREFIX + "customerId";
	/**
	 * The key text is "sl.customFilterFile", which differs from the constant's name. Users must
	 * set the string, not the field name.
	 */
	public static final String CUSTOMER_FILTER_FILE = PREFIX + "customFilterFile";
	
	/**
	 * The top-level switch "sl.enabled", a separate property from Log.ENABLED, which resolves to
	 * "sl.log.enabled".
	 */
	public static final String ENABLED = PREFIX + "enabled";
	/**
	 * Resolves to "sl.enableNoneZeroErrorCode", and the property must be spelled exactly that way
	 * to match.
	 */
	public static final String ENABLE_NON_ZERO_EXIT_CODE = PREFIX + "enableNoneZeroErrorCode";
	
	public static final String ENABLE_UPGRADE = PREFIX + "enableUpgrade";

    public static final String ENVIRONMET = PREFIX + "environment";
    public static final String ENVIRONMET_NAME = PREFIX + "environmentName";
    
	public static final String EXCLUDES = PREFIX + "excludes";
	public static final String EXECUTED_BY_PLUGIN = PREFIX + "executedByPlugin";

	public static final String FILE_STORAGE = PREFIX + "fileStorage";
	public static final String FILE_DOWNLOAD_TIMEOUT_SEC = PREFIX + "fileDownloadTimeoutSec";

	public static final String INCLUDES = PREFIX + "includes";
	public static final String INTERVAL = PREFIX + "interval";

	public static final String JAVA_HOME = PREFIX + "java.home";
	public static final String JUNIT_VERSION = PREFIX + "junitVersion";

	/**
	 * Jars list to exclude
	 */
	public static final String JARS_TO_EXCLUDE = PREFIX + "jarToExclude";


	public static final String LAB_ID = PREFIX + "labId";

	public static final String LOGS_URL = PREFIX + "logsUrl";

	public static final String MODULE_NAME = PREFIX + "moduleName";
	public static final String MODULES_TO_SKIP = PREFIX + "modulesToSkip";

	public static final String PATH_TO_METAJSON = PREFIX + "pathToMetaJson";
	public static final String PATH_TO_TEST_LISTENER = PREFIX + "testListenerPath";
	public static final String PROPERTIES_FILE = PREFIX + "propertiesFile";

	public static final String REDIRECT_STREAMS_TO = PREFIX + "redirectStreamsTo";

	public static final String RUN_CUCUMBER = PREFIX + "runCucumber";
	public static final String RUN_GRADLE = PREFIX + "runGradle";

	public static final String SERVER = PREFIX + "server";

	public static final String TAGS = PREFIX + "tags";
	/**
	 * "sl.testExecutionId" and "sl.testExecutionIdStage" are two separate keys. The second is not
	 * a sub-key of the first.
	 */
	public static final String TEST_EXECUTION_ID = PREFIX + "testExecutionId";
	public static final String TEST_EXECUTION_ID_STAGE = PREFIX + "testExecutionIdStage";

	/**
	 * Resolves to "sl.tests.fakePid", with the dotted "tests." segment written into the suffix
	 * rather than taken from a nested prefix.
	 */
	public final static String TESTS_FAKE_PID = PREFIX + "tests.fakePid";
	public final static String TESTS_OVERRIDE_JDK_PATH = PREFIX + "tests.overrideJdkPath";

	
	/**
	 * Resolves to "sl.gradleTestngBefore.6.9.13", and the dotted digits belong to the key itself.
	 */
	public static final String GRADLE_TESTNG_BEFORE_6_9_13 = PREFIX + "gradleTestngBefore.6.9.13";

	public static final String TEST_STAGE = PREFIX + "testStage";

	public final static String TOKEN = PREFIX + "token";
	public static final String TOKEN_FILE = PREFIX + "tokenFile";

	public static final String MASK_SENSITIVE_DATA = PREFIX + "maskData";

	public static final String WEBAPP_LOCATION = PREFIX + "webappLocation";

	/**
	 * These keys are grouped here but stay directly under "sl." with no "footprints." segment. For
	 * example, SEND_FOOTPRINTS is "sl.sendFootprints", while FeaturesData.SEND_FOOTPRINTS is
	 * "sl.featuresData.sendFootprints", so the two are different property names.
	 */
	public static class Footprints {

		public static final String ANONYMOUS_EXECUTION = PREFIX + "anonymousExecution";

		public static final String BUFFER_THRESHOLD_MB = PREFIX + "footprintsBufferThresholdMB";
		public static final String COLLECT_INTERVAL_SECS = PREFIX + "footprintsCollectIntervalSecs";
		/**
		 * Resolves to "sl.executionQueryIntervalSecs", and unlike its neighbours the key text has
		 * no "footprints" in it.
		 */
		public static final String EXECITION_QUERY_INTERVAL_SECS = PREFIX + "executionQueryIntervalSecs";

		public static final String SEND_INTERVAL_SECS = PREFIX + "footprintsSendIntervalSecs";
		public static final String SEND_INIT_FOOTPRINTS = PREFIX + "sendInitFootprints";

		public static final String SEND_FOOTPRINTS = PREFIX + "sendFootprints";

		public static final String QUEUE_THRESHOLD_MB = PREFIX + "footprintsQueueThresholdMB";

		public static final String LOG_FOOTPRINTS_CHUNK_SIZE = PREFIX + "logFootprintsChunkSize";
		/**
		 * SEND_INIT_FOOTPRINTS and this key have same-named counterparts in FeaturesData under
		 * "sl.featuresData.", and each pair is two distinct property names.
		 */
		public static final String SEND_FOOTPRINTS_BY_TIMER = PREFIX + "sendFootprintsByTimer";

		public static final String USE_INITIAL_COLOR = PREFIX + "useInitialColor";

		/**
		 * This Debug adds no segment either, so DUMP_FOOTPRINTS is "sl.dumpFootprints", whereas
		 * keys in the top-level Debug class start with "sl.debug.".
		 */
		public static class Debug {
			public static final String DUMP_FOOTPRINTS = PREFIX + "dumpFootprints";
			public static final String LOG_FOOTPRINTS = PREFIX + "logFootprints";
			public static final String LOG_REDEFINED_CLASS_BYTECODE = PREFIX + "logRedefinedClassBytecode";
		}


	}

	/**
	 * Each key here writes "debug." into its suffix, e.g. "sl.debug.dumpInstrumentedClass" and
	 * "sl.debug.stackTraceOnShutdown".
	 */
	public static class Debug {
		public static final String CLASSES_LOADING_STACK_TRACE = PREFIX + "debug.classesLoadingStackTrace";
	 	public static final String CLASSES_METHODS_EXCLUDED = PREFIX + "debug.classMethodsExcluded";
		
		public static final String DUMP_INSTRIMENTED_CLASS = PREFIX + "debug.dumpInstrumentedClass";
		public static final String STACK_TRACE_ON_SHUTDOWN = PREFIX + "debug.stackTraceOnShutdown";
		public static final String METHOD_FILTER_FOR_COCKPIT_NOTIFICATION = PREFIX + "debug.methodFilterForCockpitNotification";
		public static final String SEND_CLASS_DUMPS_ON_SHUTDOWN = PREFIX + "debug.sendClassDumpsOnShutdown";
        public static final String PRINT_BEFORE_AFTER_BYTE_CODE_CLASS_FILTER = PREFIX + "debug.printBeforeAfterByteCodeClassFilter";
	}

	public static class FeaturesData {
		
		/**
		 * Hides the outer PREFIX inside this class, so every PREFIX below means "sl.featuresData".
		 * Because it has no trailing dot, each suffix starts with "."; a new key written without
		 * that dot would run the words together, as in "sl.featuresDatafoo".
		 */
		public static final String PREFIX = SLProperties.PREFIX + "featuresData";
		
		/**
		 * Resolves to "sl.featuresData.addJMeterListener", the pattern every key in this class
		 * follows.
		 */
		public static final String ADD_JMETER_LISTENER = PREFIX + ".addJMeterListener";


		public static final String ADD_DEFAULT_EXCEPTION_HANDLER = PREFIX + ".addDefaultExceptionHandler";
		
		public static final String COMPRESS_REQUESTS = PREFIX + ".compressRequests";

		public static final String DELAY_SHUTDOWN_IN_SECS = PREFIX + ".delayShutdownInSeconds";
		
		public static final String DUMP_EVENTS = PREFIX + ".dumpEvents";
		
		public static final String ENABLE_AMAZON_SQS = PREFIX + ".enableAmazonSQS";
		
		public static final String ENABLE_APACHE_MIN_HTTP_CLIENT = PREFIX + ".enableApacheMinimalHttpClient";

        public static final String ENABLE_APACHE_INTERNAL_HTTP_CLIENT = PREFIX + ".enableApacheInternalHttpClient";

        public static final String ENABLE_APACHE_ABSTRACT_HTTP_CLIENT = PREFIX + ".enableApacheAbstractHttpClient";
		
		public static final String ENABLE_BRANCH_COVERAGE = PREFIX + ".enableBranchCoverage";

        public static final String ENABLE_CODE_COVERAGE = PREFIX + ".enableCodeCoverage";

		public static final String ENABLE_PER_THREAD_COVERAGE = PREFIX + ".enablePerThreadCoverage";
		
		public static final String ENABLE_JAVA_URL = PREFIX + ".enableJavaUrl";
		
		public static final String ENABLE_JETTY = PREFIX + ".enableJetty";
		
		public static final String ENABLE_JERSEY = PREFIX + ".enableJersey";

		public static final String ENABLE_HTTP_COLORING = PREFIX + ".enableHttpColoring";

		public static final String ENABLE_LINE_COVERAGE = PREFIX + ".enableLineCoverage";
		
		public static final String ENABLE_NETTY = PREFIX + ".enableNetty";
		
		public static final String ENABLE_PROCESS_COLORING = PREFIX + ".enableProcessColoring";

		public static final String ENABLE_RESOLVING_WITHOUT_HASH = PREFIX + ".enableResolvingWithoutHash";
		
		public static final String ENABLE_RABBITMQ = PREFIX + ".enableRabbitMQ";
		
		public static final String ENABLE_SELENIUM_COLORING = PREFIX + ".enableSeleniumColoring";
		
		public static final String ENABLE_SPRING = PREFIX + ".enableSpring";
		
		public static final String ENABLE_QUEUES_COLORING = PREFIX + ".enableQueuesColoring";
		
		public static final String ENABLE_TEST_FRAMEWORK_INTEGRATION = PREFIX + ".enableTestFrameworksIntegration";

		public static final String ENABLE_TEST_PARTICIPANT_NOTIFIER = PREFIX + ".enableTestParticipantNotifier";
		
		public static final String IGNORE_AUTOGENERATED_METHODS = PREFIX + ".ignoreAutoGeneratedMethods";

		public static final String IGNORE_CLASS_FORMAT_EXCEPTION = PREFIX + ".ignoreClassFormatExceptions";

		public static final String IGNORE_METHODS_WITHOUT_LINE_NUMBERS = PREFIX + ".ignoreMethodsWithoutLineNumbers";
		
		public static final String METHOD_ANNOTATIONS_EXCLUDED = PREFIX + ".methodAnnotationsExcluded";
		
		public static final String CLASS_ANNOTATIONS_EXCLUDED = PREFIX + ".classAnnotationsExcluded";
		
		public static final String LOG_CLASS_SOURCE = PREFIX + ".logClassSource";
		
		public static final String REPORT_ON_CONSTRUCTORS = PREFIX + ".reportOnConstructors";
		
		public static final String REPORT_ON_GETTERS_AND_SETTERS = PREFIX + ".reportOnGettersAndSetters";
		
		/**
		 * Resolves to "sl.featuresData.sendFootprints", a separate property name from
		 * Footprints.SEND_FOOTPRINTS ("sl.sendFootprints").
		 */
		public static final String SEND_FOOTPRINTS = PREFIX + ".sendFootprints";
		
		public static final String SEND_INIT_FOOTPRINTS = PREFIX + ".sendInitFootprints";

		public static final String SEND_PARTIAL_FOOTPRINTS = PREFIX + ".sendPartialFootprints";
		
		public static final String SEND_FOOTPRINTS_BY_TIMER = PREFIX + ".sendFootprintsByTimer";
		
		public static final String SEND_TESTEVENTS = PREFIX + ".sendTestEvents";
		
		public static final String SHUTDOWN_ON_SUREFIRE_EXIT = PREFIX + ".shutdownOnSurefireExit";			

		public static final String TESTNG_CLASS_WRITER_FLAG = PREFIX + ".testNgClassWriterFlag";

		public static final String TESTNG_CLASS_READER_FLAG = PREFIX + ".testNgClassReaderFlag";

		public static final String TESTNG_SHADE_FOR_POWERMOCK = PREFIX + ".testNgShadeForPowermock";

		public static final String REMOVE_CUCUMBER_LINE_NUMBER = PREFIX + ".removeCucumberLineNumber";

        /**
         * Resolves to "sl.featuresData.codeCoverageManagerVersion" through the same inner PREFIX
         * as the toggles above.
         */
        public static final String CODE_COVERAGE_MANAGER_VERSION = PREFIX + ".codeCoverageManagerVersion";
	}

	public static class Tia {

		/**
		 * Spelled out literally instead of built from PREFIX, so these keys ("sl.tia.disabled",
		 * "sl.tia.inputFile" and so on) keep "sl." even if PREFIX changes. It is private, so
		 * callers only ever see the full keys.
		 */
		private static final String SL_TIA = "sl.tia.";
		
        public static final String DISABLED = SL_TIA + "disabled";
        
        public static final String EXCLUDED_TESTS_LOGS_MAX = SL_TIA + "excludedTestsLogsMax";

        public static final String INPUT_FILE = SL_TIA + "inputFile";

        public static final String POLLING_INTERVAL_SEC = SL_TIA + "pollingIntervalSec";

        public static final String POLLING_TIMEOUT_SEC = SL_TIA + "pollingTimeoutSec";
        
        public static final String TEST_NG_TEST_LEVEL = SL_TIA + "testNgTestLevel";

        public static final String USE_MODULE_NAME = SL_TIA +"useModuleName";

        public static final String ENABLE_JUNIT3_STYLE_TESTS = SL_TIA + "enableJUnit3StyleTests";
		
	}

	/**
	 * HTTP keys stay flat under the prefix with no "http." segment, e.g. "sl.connectionTimeoutMS"
	 * and "sl.readTimeoutMS". The unit shows only in the key text.
	 */
	public static class Http {
		public static final String APACHE_CLIENT_DEBUG_LOG = PREFIX + "httpDebugLog";

		public static final String ATTEMPT_INTERVAL = PREFIX + "httpAttemptInterval";

		public static final String CONNECTION_TIMEOUT_MSEC = PREFIX + "connectionTimeoutMS";

		public static final String IGNORE_CERTIFICATE_ERRORS = PREFIX + "ignoreCertificateErrors";

		public static final String MAX_ATTEMPTS = PREFIX + "httpMaxAttempts";
		public static final String MAX_PRINT_BODY_SIZE = PREFIX + "maxPrintBodySize";

		// proxy settings
		public static final String PROXY = PREFIX + "proxy";
		/**
		 * Host and port are separate keys, "sl.proxyServerHost" and "sl.proxyServerPort",
		 * alongside the single "sl.proxy" key above them.
		 */
		public static final String PROXY_SERVER_HOST = PREFIX + "proxyServerHost";
		public static final String PROXY_SERVER_PORT = PREFIX + "proxyServerPort";

		public static final String READ_TIMEOUT_MSEC = PREFIX + "readTimeoutMS";

		public static final String REQUESTS_LOGS_LOCATION = PREFIX + "httpRequestsLogLocation";

		public static final String USE_CUSTOM_CLIENT = PREFIX + "useCustomClient";
		public static final String USE_SUN_JSSE_PROVIDER = PREFIX + "useSunJsseProvider";

	}

    /**
     * Most keys here write "log." into their suffix, e.g. "sl.log.level" and "sl.log.toFile".
     */
    public static class Log {
    	public static final String ENABLED = PREFIX + "log.enabled";
    	
        public static final String COUNT = PREFIX + "log.count";

        public static final String FILE_NAME = PREFIX + "log.filename";

        public static final String FOLDER = PREFIX + "log.folder";

        public static final String LIMIT = PREFIX + "log.limit";

        public static final String LEVEL = PREFIX + "log.level";

        /**
         * An exception to the "sl.log." pattern: this key resolves to "sl.logback.lockTimeout".
         */
        public static final String SL_LOGBACK_LOCK_TIMEOUT = PREFIX + "logback.lockTimeout";

        public static final String TO_CONSOLE = PREFIX + "log.toConsole";

        public static final String TO_FILE = PREFIX + "log.toFile";

        public static final String SEND_LOGS_ON_SHUTDOWN = PREFIX + "log.sendLogsOnShutdown";
        /**
         * The units appear only in the key text, as in "sl.log.sendIntervalMin" and
         * "sl.log.sendMaxSizeMB".
         */
        public static final String SEND_INTERVAL_MIN = PREFIX + "log.sendIntervalMin";
        public static final String SEND_MAX_SIZE_MB = PREFIX + "log.sendMaxSizeMB";
        
        public static final String MINIMAL_PLUGIN_LOG = PREFIX + "log.pluginMinimal";
    }

	/**
	 * The class has no sub-prefix of its own, so each key writes its segment inline.
	 */
	public static class Scm {
		public final static String BASE_URL = PREFIX+"scm.baseUrl";
		public static final String PROVIDER = PREFIX+"scm.provider";
		public static final String VERSION = PREFIX+"scm.version";
		/**
		 * TYPE is the bare "sl.scm", the same text that begins "sl.scm.baseUrl", "sl.scm.provider"
		 * and "sl.scm.version". The git proxy keys below drop the "scm." segment.
		 */
		public static final String TYPE = PREFIX+"scm";
		
		public static final String GIT_PROXY_MAX_ATTEMPTS = PREFIX + "gitProxyMaxAttempts";
		public static final String GIT_PROXY_ATTEMPT_INTERVAL = PREFIX + "gitProxyAttemptInterval";
		
		/**
		 * Written with a literal "sl." rather than PREFIX, giving "sl.debugInfoEnabled" and
		 * "sl.gitExecPath". These two do not follow a change to PREFIX.
		 */
		public final static String DEBUG_INFO_ENABLED = "sl.debugInfoEnabled";
		
		public final static String GIT_EXEC_PATH = "sl.gitExecPath";
	}

	public static class InstrumentationProperties {
		/**
		 * Ends with a dot, so keys append a bare word, giving
		 * "sl.instrumentation.cucumberEnabled".
		 */
		public static final String INSTRUMENTATION_SETTINGS_PREFIX = PREFIX + "instrumentation.";
		public static final String CUCUMBER_ENABLED = INSTRUMENTATION_SETTINGS_PREFIX + "cucumberEnabled";
	}

	public static class ExecutionResolverProperties {
	    /**
	     * These fields are static but not final, so unlike the rest they are not compile-time
	     * constants: callers read them at run time instead of copying the text. The keys come out
	     * as "sl.executionResolver.lruCacheCapacity", "...timerIntervalSec" and
	     * "...expirationDelaySec".
	     */
	    public static String EXECUTION_RESOLVER_SETTINGS_PREFIX = PREFIX + "executionResolver.";

	    public static String LRU_CACHE_CAPACITY = EXECUTION_RESOLVER_SETTINGS_PREFIX + "lruCacheCapacity";
	    public static String TIMER_INTERVAL_SEC = EXECUTION_RESOLVER_SETTINGS_PREFIX + "timerIntervalSec";
	    public static String EXPIRATION_DELAY_SEC = EXECUTION_RESOLVER_SETTINGS_PREFIX + "expirationDelaySec";
    }

	public static class ContextPropagationTelemetryProperties {
		/**
		 * A private sub-prefix with a trailing dot. The public keys resolve to
		 * "sl.contextPropagationTelemetry.intervalSeconds", "...intervalMinutes" and "...enabled".
		 */
		private static final String CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX = PREFIX + "contextPropagationTelemetry.";

		public static final String CONTEXT_PROPAGATION_TELEMETRY_INTERVAL_SECONDS = CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX + "intervalSeconds";
		public static final String CONTEXT_PROPAGATION_TELEMETRY_INTERVAL_MINUTES = CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX + "intervalMinutes";
		public static final String CONTEXT_PROPAGATION_TELEMETRY_ENABLED = CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX + "enabled";
	}

	/**
	 * Converts the flag with Boolean.toString, so the value is always "true" or "false". For
	 * example, toJvmAgr(SLProperties.ENABLED, false) yields "-Dsl.enabled=false".
	 */
	public static String toJvmAgr(String propertyName, boolean propertyValue) {
		return toJvmAgr(propertyName, Boolean.toString(propertyValue));
	}
	
	/**
	 * Formats "-D<name>=<value>" with no quoting or escaping, so spaces in the value stay in the
	 * single returned string, and quoting is left to the caller. String.format prints a null value
	 * as "null", giving e.g. "-Dsl.buildName=null".
	 */
	public static String toJvmAgr(String propertyName, String propertyValue) {
		return String.format("-D%s=%s", propertyName, propertyValue);

	}

	/**
	 * Private, so this final holder class cannot be instantiated or subclassed, and all its
	 * members are reached statically.
	 */
	private SLProperties() {
	}

}
