/*
 * Collects system property key names as string constants, grouped by area into nested holder
 * classes, plus helpers that render a key and value as a -D JVM option. Most keys are built from
 * PREFIX "sl." when the class initialises, but FeaturesData and Tia use their own prefixes, so the
 * final key text, not the constant name, is what has to be passed on the command line. No property
 * is read here; the constants only hold names.
 */
package io.velradex.onpremise.agents.infra.constants;

public final class SLProperties {

  /**
   * Outer prefix used by the top-level keys and by the Footprints, Footprints.Debug, Debug, Http,
   * Log and Scm groups; FeaturesData declares its own PREFIX that hides this one inside that
   * class.
   */
  public static final String PREFIX = "sl.";

  public static final String AGENT_PING_SEND_SECS = PREFIX + "agentPingSec";
  
  public static final String AGENT_EVENTS_MAX_ATTEMPTS = PREFIX + "agentEventsMaxAttempts";
  
  public static final String AGENT_EVENTS_ENABLE = PREFIX + "agentEventsEnable";
  
  public static final String APPEND_TO_SYS_CLASSLOADER = PREFIX + "appendToSystemClassLoader";
  
  public static final String APP_NAME = PREFIX + "appName";

  public static final String BOOTSRAPPER_JAR_LOCATION = PREFIX + "bootstrapperJarLocation";

  public static final String BRANCH_NAME = PREFIX + "branchName";

  public static final String BUILD_NAME = PREFIX + "buildName";

  public static final String BUILD_SESSION_ID = PREFIX + "buildSessionId";

  public static final String BUILD_SESSION_ID_FILE = PREFIX + "buildSessionIdFile";

  public static final String CLASS_LOADERS_EXCLUDED = PREFIX + "classLoadersExcluded";

  /**
   * Key text is "sl.config.file", with a dot inside, unlike the camel-case keys around it.
   */
  public static final String CONFIG_FILE = PREFIX + "config.file";

  public static final String CUSTOMER_ID = PREFIX + "customerId";

  /**
   * Key text is "sl.customFilterFile", which does not follow the constant's name.
   */
  public static final String CUSTOMER_FILTER_FILE = PREFIX + "customFilterFile";

  public static final String ENABLED = PREFIX + "enabled";

  /**
   * Key text is "sl.enableNoneZeroErrorCode"; users must pass that exact spelling.
   */
  public static final String ENABLE_NON_ZERO_EXIT_CODE = PREFIX + "enableNoneZeroErrorCode";

  public static final String ENABLE_UPGRADE = PREFIX + "enableUpgrade";

  public static final String ENVIRONMET = PREFIX + "environment";

  public static final String ENVIRONMET_NAME = PREFIX + "environmentName";

  public static final String EXCLUDES = PREFIX + "excludes";

  public static final String EXECUTED_BY_PLUGIN = PREFIX + "executedByPlugin";

  /**
   * Same key text, "sl.fileStorage", that PreMainHelper reads through a literal to choose where
   * the core jar is stored.
   */
  public static final String FILE_STORAGE = PREFIX + "fileStorage";

  public static final String FILE_DOWNLOAD_TIMEOUT_SEC = PREFIX + "fileDownloadTimeoutSec";
  
  public static final String INCLUDES = PREFIX + "includes";

  public static final String INTERVAL = PREFIX + "interval";
  
  /**
   * Resolves to "sl.java.home", a separate key from the standard "java.home" held in
   * Constants.SysProps.
   */
  public static final String JAVA_HOME = PREFIX + "java.home";

  public static final String JUNIT_VERSION = PREFIX + "junitVersion";

  /**
   * Key text is singular: "sl.jarToExclude".
   */
  public static final String JARS_TO_EXCLUDE = PREFIX + "jarToExclude";

  public static final String LAB_ID = PREFIX + "labId";

  public static final String LOGS_URL = PREFIX + "logsUrl";

  public static final String MODULE_NAME = PREFIX + "moduleName";

  public static final String MODULES_TO_SKIP = PREFIX + "modulesToSkip";

  public static final String PATH_TO_METAJSON = PREFIX + "pathToMetaJson";

  /**
   * Key text is "sl.testListenerPath".
   */
  public static final String PATH_TO_TEST_LISTENER = PREFIX + "testListenerPath";

  public static final String PROPERTIES_FILE = PREFIX + "propertiesFile";

  public static final String REDIRECT_STREAMS_TO = PREFIX + "redirectStreamsTo";

  public static final String RUN_CUCUMBER = PREFIX + "runCucumber";

  public static final String SERVER = PREFIX + "server";

  public static final String TAGS = PREFIX + "tags";

  public static final String TEST_EXECUTION_ID = PREFIX + "testExecutionId";

  public static final String TEST_EXECUTION_ID_STAGE = PREFIX + "testExecutionIdStage";

  /**
   * The "tests." segment gives "sl.tests.fakePid" here and "sl.tests.overrideJdkPath" below.
   */
  public static final String TESTS_FAKE_PID = PREFIX + "tests.fakePid";
  
  public static final String TESTS_OVERRIDE_JDK_PATH = PREFIX + "tests.overrideJdkPath";

  /**
   * Resolves to "sl.gradleTestngBefore.6.9.13"; the version digits and their dots are part of the
   * key itself.
   */
  public static final String GRADLE_TESTNG_BEFORE_6_9_13 = PREFIX + "gradleTestngBefore.6.9.13";
  
  public static final String TEST_STAGE = PREFIX + "testStage";

  public static final String TOKEN = PREFIX + "token";

  public static final String TOKEN_FILE = PREFIX + "tokenFile";

  public static final String WEBAPP_LOCATION = PREFIX + "webappLocation";

  /**
   * Footprint keys use the outer "sl." prefix with no group segment, e.g.
   * "sl.footprintsSendIntervalSecs"; SEND_FOOTPRINTS here is "sl.sendFootprints", a different key
   * from FeaturesData.SEND_FOOTPRINTS.
   */
  public static class Footprints {
    public static final String ANONYMOUS_EXECUTION = PREFIX + "anonymousExecution";
    public static final String BUFFER_THRESHOLD_MB = PREFIX + "footprintsBufferThresholdMB";
    public static final String COLLECT_INTERVAL_SECS = PREFIX + "footprintsCollectIntervalSecs";
    public static final String ENABLE_V6 = PREFIX + "footprintsEnableV6";
    /**
     * Key text is "sl.executionQueryIntervalSecs", without the footprints wording.
     */
    public static final String EXECITION_QUERY_INTERVAL_SECS = PREFIX + "executionQueryIntervalSecs";
    public static final String SEND_INTERVAL_SECS = PREFIX + "footprintsSendIntervalSecs";
    public static final String SEND_INIT_FOOTPRINTS = PREFIX + "sendInitFootprints";
    public static final String SEND_FOOTPRINTS = PREFIX + "sendFootprints";
    public static final String QUEUE_THRESHOLD_MB = PREFIX + "footprintsQueueThresholdMB";
    public static final String LOG_FOOTPRINTS_CHUNK_SIZE = PREFIX + "logFootprintsChunkSize";
    public static final String SEND_FOOTPRINTS_BY_TIMER = PREFIX + "sendFootprintsByTimer";
    public static final String USE_INITIAL_COLOR = PREFIX + "useInitialColor";
    
    /**
     * Unlike the outer Debug group, these keys have no "debug." segment: "sl.dumpFootprints",
     * "sl.logFootprints" and "sl.logRedefinedClassBytecode".
     */
    public static class Debug {
      public static final String DUMP_FOOTPRINTS = PREFIX + "dumpFootprints";
      public static final String LOG_FOOTPRINTS = PREFIX + "logFootprints";
      public static final String LOG_REDEFINED_CLASS_BYTECODE = PREFIX + "logRedefinedClassBytecode";
    }
  }


  /**
   * Each key in this group carries a "debug." segment, e.g. "sl.debug.stackTraceOnShutdown".
   */
  public static class Debug {
    public static final String CLASSES_LOADING_STACK_TRACE = PREFIX + "debug.classesLoadingStackTrace";

    /**
     * Key text is "sl.debug.classMethodsExcluded".
     */
    public static final String CLASSES_METHODS_EXCLUDED = PREFIX + "debug.classMethodsExcluded";

    public static final String DUMP_INSTRIMENTED_CLASS = PREFIX + "debug.dumpInstrumentedClass";

    public static final String STACK_TRACE_ON_SHUTDOWN = PREFIX + "debug.stackTraceOnShutdown";
  }


  /**
   * The local PREFIX "sl.featuresData" hides the outer one and has no trailing dot, so each suffix
   * supplies its own dot, giving e.g. "sl.featuresData.enableSpring"; from outside it is
   * SLProperties.FeaturesData.PREFIX, distinct from SLProperties.PREFIX.
   */
  public static class FeaturesData {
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

    /**
     * These footprint switches share suffixes with the Footprints keys but are separate keys
     * because of the longer prefix: "sl.featuresData.sendFootprints" versus "sl.sendFootprints".
     */
    public static final String SEND_FOOTPRINTS = PREFIX + ".sendFootprints";

    public static final String SEND_INIT_FOOTPRINTS = PREFIX + ".sendInitFootprints";

    public static final String SEND_PARTIAL_FOOTPRINTS = PREFIX + ".sendPartialFootprints";

    public static final String SEND_FOOTPRINTS_BY_TIMER= PREFIX + ".sendFootprintsByTimer";

    public static final String SEND_TESTEVENTS = PREFIX + ".sendTestEvents";

    public static final String SHUTDOWN_ON_SUREFIRE_EXIT = PREFIX + ".shutdownOnSurefireExit";
  }

  /**
   * Builds keys from the private literal "sl.tia." rather than PREFIX, e.g.
   * "sl.tia.pollingTimeoutSec", so a change to PREFIX would leave these keys where they are.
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

    public static final String USE_TEST_EXCLUSIONS_V3 = SL_TIA + "useTestExclusionsV3";

    public static final String ENABLE_JUNIT3_STYLE_TESTS = SL_TIA + "enableJUnit3StyleTests";

  }

  /**
   * HTTP keys sit directly under "sl." with no group segment, e.g. "sl.httpMaxAttempts",
   * "sl.connectionTimeoutMS" and "sl.readTimeoutMS".
   */
  public static class Http {
    public static final String APACHE_CLIENT_DEBUG_LOG = PREFIX + "httpDebugLog";

    public static final String ATTEMPT_INTERVAL = PREFIX + "httpAttemptInterval";

    public static final String CONNECTION_TIMEOUT_MSEC = PREFIX + "connectionTimeoutMS";

    public static final String IGNORE_CERTIFICATE_ERRORS = PREFIX + "ignoreCertificateErrors";

    public static final String MAX_ATTEMPTS = PREFIX + "httpMaxAttempts";

    public static final String MAX_PRINT_BODY_SIZE = PREFIX + "maxPrintBodySize";

    public static final String PROXY = PREFIX + "proxy";

    public static final String PROXY_SERVER_HOST = PREFIX + "proxyServerHost";

    public static final String PROXY_SERVER_PORT = PREFIX + "proxyServerPort";

    public static final String READ_TIMEOUT_MSEC = PREFIX + "readTimeoutMS";

    public static final String REQUESTS_LOGS_LOCATION = PREFIX + "httpRequestsLogLocation";
    
    public static final String USE_CUSTOM_CLIENT = PREFIX + "useCustomClient";
    
    public static final String USE_SUN_JSSE_PROVIDER = PREFIX + "useSunJsseProvider";
  }

  /**
   * Log keys use "sl.log." except SL_LOGBACK_LOCK_TIMEOUT, which is "sl.logback.lockTimeout".
   */
  public static class Log {
    /**
     * This ENABLED is "sl.log.enabled", a separate key from the top-level ENABLED, "sl.enabled".
     */
    public static final String ENABLED = PREFIX + "log.enabled";

    public static final String COUNT = PREFIX + "log.count";
    
    public static final String FILE_NAME = PREFIX + "log.filename";

    public static final String FOLDER = PREFIX + "log.folder";

    public static final String LIMIT = PREFIX + "log.limit";

    public static final String LEVEL = PREFIX + "log.level";

    public static final String SL_LOGBACK_LOCK_TIMEOUT = PREFIX + "logback.lockTimeout";

    public static final String TO_CONSOLE = PREFIX + "log.toConsole";

    public static final String TO_FILE = PREFIX + "log.toFile";

    public static final String SEND_LOGS_ON_SHUTDOWN = PREFIX + "log.sendLogsOnShutdown";

    public static final String SEND_INTERVAL_MIN = PREFIX + "log.sendIntervalMin";
    
    public static final String SEND_MAX_SIZE_MB = PREFIX + "log.sendMaxSizeMB";
    
    public static final String MINIMAL_PLUGIN_LOG = PREFIX + "log.pluginMinimal";
  }


  /**
   * TYPE is the bare "sl.scm", which is also the leading text of BASE_URL, PROVIDER and VERSION
   * ("sl.scm.baseUrl" and so on); the two git proxy keys have no scm segment.
   */
  public static class Scm {
    public static final String BASE_URL = PREFIX + "scm.baseUrl";

    public static final String PROVIDER = PREFIX + "scm.provider";

    public static final String VERSION = PREFIX + "scm.version";

    public static final String TYPE = PREFIX + "scm";

    public static final String GIT_PROXY_MAX_ATTEMPTS = PREFIX + "gitProxyMaxAttempts";

    public static final String GIT_PROXY_ATTEMPT_INTERVAL = PREFIX + "gitProxyAttemptInterval";
  }


  /**
   * Renders the flag with Boolean.toString, so passing ENABLED and true gives "-Dsl.enabled=true".
   */
  public static String toJvmAgr(String propertyName, boolean propertyValue) {
    return toJvmAgr(propertyName, Boolean.toString(propertyValue));
  }

  /**
   * Formats "-D<name>=<value>" with no quoting or escaping, so a value with spaces comes back
   * unquoted, and a null value prints as "null", e.g. "-Dsl.token=null".
   */
  public static String toJvmAgr(String propertyName, String propertyValue) {
    return String.format("-D%s=%s", propertyName, propertyValue);
  }

  /**
   * Private constructor keeps this holder from being instantiated.
   */
  private SLProperties() {
  }
}
