/*
 * Central catalogue of the system property names the agents read and write, gathered as string
 * constants in a final, non-instantiable holder with one nested class per area. Most keys are
 * plain literals; some nested classes build theirs by joining a group prefix with a suffix. Every
 * name here starts with "sl.", which keeps these settings apart from other JVM properties. The two
 * toJvmAgr helpers turn a name and a value into a "-Dname=value" argument, for use when a child
 * JVM or agent command line has to carry a setting.
 */
package io.velradex.onpremise.agents.infra.constants;

public final class SLProperties
{
    /**
     * This is a standalone value; no key in the class is built from it. Because the keys are
     * written out as literals, changing it would not rename any of them.
     */
    public static final String PREFIX = "sl.";

    public static final String AGENT_PING_SEND_SECS = "sl.agentPingSec";
    public static final String AGENT_EVENTS_MAX_ATTEMPTS = "sl.agentEventsMaxAttempts";
    public static final String AGENT_EVENTS_ENABLE = "sl.agentEventsEnable";
    public static final String APPEND_TO_SYS_CLASSLOADER = "sl.appendToSystemClassLoader";
    public static final String APP_NAME = "sl.appName";
    public static final String TEST_GROUP_ID = "sl.testGroupId";
    public static final String BOOTSTRAPPER_JAR_LOCATION = "sl.bootstrapperJarLocation";
    /**
     * This holds the very same string as BOOTSTRAPPER_JAR_LOCATION, so code that reads or sets
     * either constant touches one property. It is kept only so that references under this name
     * still compile.
     */
    @Deprecated
    public static final String BOOTSRAPPER_JAR_LOCATION = BOOTSTRAPPER_JAR_LOCATION;
    public static final String TESTNG_JAR_LOCATION = "sl.testNgJarLocation";
    public static final String OPENTELEMETRY_AGENT_JAR_LOCATION = "sl.opentelemetryAgentJarLocation";
    public static final String OTEL_EXTENSION_JAR_LOCATION = "sl.otelExtensionJarLocation";
    public static final String JAVA_AGENT_CORE_JAR_LOCATION = "sl.javaAgentCoreJarLocation";





    /**
     * These flat keys sit directly under "sl." with no group segment, so each literal must stay
     * unique across the whole class, including the nested groups.
     */
    public static final String BRANCH_NAME = "sl.branchName";
    public static final String BUILD_NAME = "sl.buildName";
    public static final String BUILD_SESSION_ID = "sl.buildSessionId";
    public static final String BUILD_SESSION_ID_FILE = "sl.buildSessionIdFile";
    public static final String CLASS_LOADERS_EXCLUDED = "sl.classLoadersExcluded";

    public static final String CONFIG_FILE = "sl.config.file";
    public static final String CUSTOMER_ID = "sl.customerId";
    public static final String CUSTOMER_FILTER_FILE = "sl.customFilterFile";
    public static final String ENABLED = "sl.enabled";
    public static final String ENABLE_NON_ZERO_EXIT_CODE = "sl.enableNoneZeroErrorCode";
    public static final String ENABLE_UPGRADE = "sl.enableUpgrade";
    public static final String ENVIRONMET = "sl.environment";
    public static final String ENVIRONMET_NAME = "sl.environmentName";
    public static final String EXCLUDES = "sl.excludes";
    public static final String EXECUTED_BY_PLUGIN = "sl.executedByPlugin";
    public static final String FILE_STORAGE = "sl.fileStorage";
    public static final String FILE_DOWNLOAD_TIMEOUT_SEC = "sl.fileDownloadTimeoutSec";
    public static final String INCLUDES = "sl.includes";
    public static final String INTERVAL = "sl.interval";
    public static final String JAVA_HOME = "sl.java.home";
    public static final String JUNIT_VERSION = "sl.junitVersion";
    public static final String JARS_TO_EXCLUDE = "sl.jarToExclude";
    public static final String LAB_ID = "sl.labId";
    public static final String LOGS_URL = "sl.logsUrl";
    public static final String MODULE_NAME = "sl.moduleName";
    public static final String MODULES_TO_SKIP = "sl.modulesToSkip";
    public static final String PATH_TO_METAJSON = "sl.pathToMetaJson";
    public static final String PATH_TO_TEST_LISTENER = "sl.testListenerPath";
    /**
     * PropertiesFileReader reads this key from the system properties to find the file whose
     * entries it copies into the system properties.
     */
    public static final String PROPERTIES_FILE = "sl.propertiesFile";
    public static final String REDIRECT_STREAMS_TO = "sl.redirectStreamsTo";
    public static final String RUN_CUCUMBER = "sl.runCucumber";
    public static final String RUN_GRADLE = "sl.runGradle";
    public static final String SERVER = "sl.server";
    public static final String TAGS = "sl.tags";
    public static final String TEST_EXECUTION_ID = "sl.testExecutionId";
    public static final String TEST_EXECUTION_ID_STAGE = "sl.testExecutionIdStage";
    public static final String TESTS_FAKE_PID = "sl.tests.fakePid";
    public static final String TESTS_OVERRIDE_JDK_PATH = "sl.tests.overrideJdkPath";
    public static final String GRADLE_TESTNG_BEFORE_6_9_13 = "sl.gradleTestngBefore.6.9.13";
    public static final String TEST_STAGE = "sl.testStage";
    public static final String TOKEN = "sl.token";
    public static final String TOKEN_FILE = "sl.tokenFile";
    public static final String WEBAPP_LOCATION = "sl.webappLocation";


    /**
     * Footprint keys are plain "sl." literals with no group segment. Some have the same Java names
     * as FeaturesData members but different strings: here SEND_FOOTPRINTS is "sl.sendFootprints",
     * while FeaturesData.SEND_FOOTPRINTS is "sl.featuresData.sendFootprints". Code must therefore
     * pick the class that holds the intended key.
     */
    public static class Footprints
    {
        public static final String ANONYMOUS_EXECUTION = "sl.anonymousExecution";
        public static final String BUFFER_THRESHOLD_MB = "sl.footprintsBufferThresholdMB";
        public static final String COLLECT_INTERVAL_SECS = "sl.footprintsCollectIntervalSecs";
        public static final String EXECITION_QUERY_INTERVAL_SECS = "sl.executionQueryIntervalSecs";
        public static final String SEND_INTERVAL_SECS = "sl.footprintsSendIntervalSecs";
        public static final String SEND_INIT_FOOTPRINTS = "sl.sendInitFootprints";
        public static final String SEND_FOOTPRINTS = "sl.sendFootprints";
        public static final String QUEUE_THRESHOLD_MB = "sl.footprintsQueueThresholdMB";
        public static final String LOG_FOOTPRINTS_CHUNK_SIZE = "sl.logFootprintsChunkSize";
        public static final String SEND_FOOTPRINTS_BY_TIMER = "sl.sendFootprintsByTimer";
        public static final String USE_INITIAL_COLOR = "sl.useInitialColor";

        /**
         * This nested Debug group also uses flat "sl." names and does not share the "sl.debug."
         * segment of the outer Debug class.
         */
        public static class Debug {
            public static final String DUMP_FOOTPRINTS = "sl.dumpFootprints";
            public static final String LOG_FOOTPRINTS = "sl.logFootprints";
            public static final String LOG_REDEFINED_CLASS_BYTECODE = "sl.logRedefinedClassBytecode";
        }
    }

    /**
     * Every key in this group is a literal starting with "sl.debug.".
     */
    public static class Debug {
        public static final String CLASSES_LOADING_STACK_TRACE = "sl.debug.classesLoadingStackTrace";
        public static final String CLASSES_METHODS_EXCLUDED = "sl.debug.classMethodsExcluded";
        public static final String DUMP_INSTRIMENTED_CLASS = "sl.debug.dumpInstrumentedClass";
        public static final String STACK_TRACE_ON_SHUTDOWN = "sl.debug.stackTraceOnShutdown";
        public static final String METHOD_FILTER_FOR_COCKPIT_NOTIFICATION = "sl.debug.methodFilterForCockpitNotification";
        public static final String SEND_CLASS_DUMPS_ON_SHUTDOWN = "sl.debug.sendClassDumpsOnShutdown";
        public static final String PRINT_BEFORE_AFTER_BYTE_CODE_CLASS_FILTER = "sl.debug.printBeforeAfterByteCodeClassFilter";


    }

    /**
     * Keys here are derived at class initialisation by appending a dotted suffix to PREFIX. For
     * example, ENABLE_SPRING becomes "sl.featuresData" + ".enableSpring" =
     * "sl.featuresData.enableSpring".
     */
    public static class FeaturesData {
        /**
         * The prefix has no trailing dot, because each suffix below begins with one. Adding a dot
         * here would produce names with a double dot.
         */
        public static final String PREFIX = "sl.featuresData";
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
        public static final String LOG_CLASS_SOURCE = PREFIX + ".logClassSource";
        public static final String REPORT_ON_CONSTRUCTORS = PREFIX + ".reportOnConstructors";
        public static final String REPORT_ON_GETTERS_AND_SETTERS = PREFIX + ".reportOnGettersAndSetters";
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
        public static final String CODE_COVERAGE_MANAGER_VERSION = PREFIX + ".codeCoverageManagerVersion";
    }

    /**
     * Unlike FeaturesData, the private prefix here ends with a dot and the suffixes do not start
     * with one. For example, DISABLED is "sl.tia.disabled".
     */
    public static class Tia {
        private static final String SL_TIA = "sl.tia.";
        public static final String DISABLED = SL_TIA + "disabled";
        public static final String EXCLUDED_TESTS_LOGS_MAX = SL_TIA + "excludedTestsLogsMax";
        public static final String INPUT_FILE = SL_TIA + "inputFile";
        public static final String POLLING_INTERVAL_SEC = SL_TIA + "pollingIntervalSec";
        public static final String POLLING_TIMEOUT_SEC = SL_TIA + "pollingTimeoutSec";
        public static final String TEST_NG_TEST_LEVEL = SL_TIA + "testNgTestLevel";
        public static final String USE_MODULE_NAME = SL_TIA + "useModuleName";
        public static final String ENABLE_JUNIT3_STYLE_TESTS = SL_TIA + "enableJUnit3StyleTests";
    }

    /**
     * These HTTP keys carry no group segment; each is a flat "sl." literal, such as
     * "sl.proxyServerPort".
     */
    public static class Http {
        public static final String APACHE_CLIENT_DEBUG_LOG = "sl.httpDebugLog";
        public static final String ATTEMPT_INTERVAL = "sl.httpAttemptInterval";
        public static final String CONNECTION_TIMEOUT_MSEC = "sl.connectionTimeoutMS";
        public static final String IGNORE_CERTIFICATE_ERRORS = "sl.ignoreCertificateErrors";
        public static final String MAX_ATTEMPTS = "sl.httpMaxAttempts";
        public static final String MAX_PRINT_BODY_SIZE = "sl.maxPrintBodySize";
        public static final String PROXY = "sl.proxy";
        public static final String PROXY_SERVER_HOST = "sl.proxyServerHost";
        public static final String PROXY_SERVER_PORT = "sl.proxyServerPort";
        public static final String READ_TIMEOUT_MSEC = "sl.readTimeoutMS";
        public static final String REQUESTS_LOGS_LOCATION = "sl.httpRequestsLogLocation";
        public static final String USE_CUSTOM_CLIENT = "sl.useCustomClient";
        public static final String USE_SUN_JSSE_PROVIDER = "sl.useSunJsseProvider";
    }

    /**
     * Most keys here share "sl.log.", but SL_LOGBACK_LOCK_TIMEOUT uses "sl.logback.lockTimeout".
     * Code that filters log settings by the "sl.log." prefix would not match it.
     */
    public static class Log
    {
        public static final String ENABLED = "sl.log.enabled";
        public static final String COUNT = "sl.log.count";
        public static final String FILE_NAME = "sl.log.filename";
        public static final String FOLDER = "sl.log.folder";
        public static final String LIMIT = "sl.log.limit";
        public static final String LEVEL = "sl.log.level";
        public static final String SL_LOGBACK_LOCK_TIMEOUT = "sl.logback.lockTimeout";
        public static final String TO_CONSOLE = "sl.log.toConsole";
        public static final String TO_FILE = "sl.log.toFile";
        public static final String SEND_LOGS_ON_SHUTDOWN = "sl.log.sendLogsOnShutdown";
        public static final String SEND_INTERVAL_MIN = "sl.log.sendIntervalMin";
        public static final String SEND_MAX_SIZE_MB = "sl.log.sendMaxSizeMB";
        public static final String MINIMAL_PLUGIN_LOG = "sl.log.pluginMinimal";
    }

    /**
     * TYPE is the bare "sl.scm" name, and the other "sl.scm." keys extend it. The git, proxy and
     * debug entries are flat "sl." keys despite sitting in this group.
     */
    public static class Scm {
        public static final String BASE_URL = "sl.scm.baseUrl";
        public static final String PROVIDER = "sl.scm.provider";
        public static final String VERSION = "sl.scm.version";
        public static final String TYPE = "sl.scm";
        public static final String GIT_PROXY_MAX_ATTEMPTS = "sl.gitProxyMaxAttempts";
        public static final String GIT_PROXY_ATTEMPT_INTERVAL = "sl.gitProxyAttemptInterval";
        public static final String DEBUG_INFO_ENABLED = "sl.debugInfoEnabled";
        public static final String GIT_EXEC_PATH = "sl.gitExecPath";
    }

    /**
     * The prefix is public and ends with a dot, so callers can match or build any
     * "sl.instrumentation." key from it.
     */
    public static class InstrumentationProperties {
        public static final String INSTRUMENTATION_SETTINGS_PREFIX = "sl.instrumentation.";
        public static final String CUCUMBER_ENABLED = INSTRUMENTATION_SETTINGS_PREFIX + "cucumberEnabled";
    }

    /**
     * The derived keys are computed once, when the class initialises, from the prefix value at
     * that moment. Later reads of these fields return the strings built then; for example,
     * LRU_CACHE_CAPACITY is "sl.executionResolver.lruCacheCapacity".
     */
    public static class ExecutionResolverProperties {
        public static String EXECUTION_RESOLVER_SETTINGS_PREFIX = "sl.executionResolver.";
        public static String LRU_CACHE_CAPACITY = EXECUTION_RESOLVER_SETTINGS_PREFIX + "lruCacheCapacity";
        public static String TIMER_INTERVAL_SEC = EXECUTION_RESOLVER_SETTINGS_PREFIX + "timerIntervalSec";
        public static String EXPIRATION_DELAY_SEC = EXECUTION_RESOLVER_SETTINGS_PREFIX + "expirationDelaySec";
    }

    /**
     * The private prefix ends with a dot, giving names such as
     * "sl.contextPropagationTelemetry.enabled". Both an interval in seconds and one in minutes are
     * defined as separate keys.
     */
    public static class ContextPropagationTelemetryProperties {
        private static final String CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX = "sl.contextPropagationTelemetry.";
        public static final String CONTEXT_PROPAGATION_TELEMETRY_INTERVAL_SECONDS = CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX + "intervalSeconds";
        public static final String CONTEXT_PROPAGATION_TELEMETRY_INTERVAL_MINUTES = CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX + "intervalMinutes";
        public static final String CONTEXT_PROPAGATION_TELEMETRY_ENABLED = CONTEXT_PROPAGATION_TELEMETRY_SETTINGS_PREFIX + "enabled";
    }

    /**
     * Converts the boolean with Boolean.toString, so toJvmAgr(ENABLED, true) yields
     * "-Dsl.enabled=true".
     */
    public static String toJvmAgr(String propertyName, boolean propertyValue) {
        return toJvmAgr(propertyName, Boolean.toString(propertyValue));
    }

    /**
     * The value is placed after "=" as given, with no quoting or escaping. A value containing
     * spaces therefore yields an argument with spaces, and a null value gives "-Dname=null"
     * through String.format.
     */
    public static String toJvmAgr(String propertyName, String propertyValue) {
        return String.format("-D%s=%s", propertyName, propertyValue);
    }

    /**
     * The private constructor blocks instances; the class exists only for its static members.
     */
    private SLProperties() {}
}
