/*
 * Reads sl.* JVM system properties and copies any that are present onto an existing
 * ConfigurationData, so values already in the object act as defaults and only supplied keys
 * override them. tryLoadConfigurationFromSystemProperties is the entry point. It fills the
 * top-level fields, then applies sl.junitVersion, then the sl.featuresData.* flags, then the
 * sl.debug.* settings. Each step writes into the same ConfigurationData and its nested
 * FeaturesData and DebugSettings objects. Because later steps can write the same fields as earlier
 * ones, the order of these calls decides which property wins. getApiAnalyticsIntervalSecs is a
 * separate lookup that returns a plain int.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class ConfigurationProperties {
  /**
   * Returns sl.apiAnalyticsIntervalSec as an int and uses 0 whenever the helper returns null, so
   * callers cannot tell an explicit 0 from an absent value.
   */
  public static int getApiAnalyticsIntervalSecs() {

    Integer intervalSecs = SystemPropertiesHelper.getIntObjectProperty("sl.apiAnalyticsIntervalSec");

    return intervalSecs != null ? intervalSecs.intValue() : 0;
  }

  /**
   * Mutates and returns the given config, which must not be null because its setters and
   * getFeaturesData are called directly. String properties are applied only when non-empty, so
   * setting a key to an empty string leaves the existing value in place rather than clearing it.
   * Boolean and integer keys are applied only when the helper returns a non-null object.
   */
  public static ConfigurationData tryLoadConfigurationFromSystemProperties(ConfigurationData config) {
    Boolean enabled = SystemPropertiesHelper.getBoolObjectProperty("sl.enabled");
    if (enabled != null) {
      config.setEnabled(enabled);
    }

    String value;

    // The assignment inside each condition reuses one variable, but every branch reads its own key
    // before testing it, so a value left from an earlier key never reaches a setter.
    if (StringUtils.isNotEmpty(value = System.getProperty("sl.customerId"))) {
      config.setCustomerId(value);
    }

    // The token can be given directly or through sl.tokenFile, and ArgumentFileReader.resolve
    // merges the two into one value. The empty check after it means an empty result keeps the
    // existing token.
    value = ArgumentFileReader.resolve(System.getProperty("sl.token"),
        System.getProperty("sl.tokenFile"));
    if (StringUtils.isNotEmpty(value)) {
      config.setToken(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.server"))) {
      config.setServer(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.proxy"))) {
      config.setProxy(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.appName"))) {
      config.setAppName(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.moduleName"))) {
      config.setModuleName(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.uniqueModuleId"))) {
      config.setUniqueModuleId(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.environmentName"))) {
      config.setEnvironmentName(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.labId"))) {
      config.setLabId(value);
    }

    // Same two-source lookup as the token, for the build session ID and its file property.
    value = ArgumentFileReader.resolve(System.getProperty("sl.buildSessionId"),
        System.getProperty("sl.buildSessionIdFile"));
    if (StringUtils.isNotEmpty(value)) {
      config.setBuildSessionId(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.testStage"))) {
      config.setTestStage(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.testExecutionId"))) {
      config.setTestExecutionId(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.buildName"))) {
      config.setBuildName(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.branchName"))) {
      config.setBranchName(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.includes"))) {
      config.setIncludes(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.excludes"))) {
      config.setExcludes(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.classLoadersExcluded"))) {
      config.setClassLoadersExcluded(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.initialColor"))) {
      config.setInitialColor(value);
    }

    Integer intValue = SystemPropertiesHelper.getIntObjectProperty("sl.interval");
    if (intValue != null) {
      config.setInterval(intValue);
    }

    Boolean booleanValue = SystemPropertiesHelper.getBoolObjectProperty("sl.useInitialColor");
    if (booleanValue != null) {
      config.setUseInitialColor(booleanValue);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.pathToMetaJson"))) {
      config.setPathToMetaJson(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.logsUrl"))) {
      config.setLogsUrl(value);
    }

    if (StringUtils.isNotEmpty(value = System.getProperty("sl.jarToExclude"))) {
      config.setJarToExclude(value);
    }

    // Applied before loadFeaturesDataFromProperties, so explicit sl.featuresData flags override
    // the listener choice made here. Example: sl.junitVersion=5 together with
    // sl.featuresData.addJunit4Listener=true ends with both the JUnit 5 and JUnit 4 listener flags
    // true, while JUnit 3 stays false.
    Integer junitVersion = SystemPropertiesHelper.getIntObjectProperty("sl.junitVersion");
    if (junitVersion != null) {
      enableListenerPerJunitVersion(junitVersion, config.getFeaturesData());
    }

    // Both helpers return the same object they were given, so the reassignment keeps the call
    // chain uniform without swapping the instance.
    config = loadFeaturesDataFromProperties(config);

    config = loadDebugSettingsFromProperies(config);

    return config;
  }

  /**
   * Package-private so it can be called on its own. It writes into the DebugSettings instance held
   * by config and relies on getDebugSettings not returning null.
   */
  static ConfigurationData loadDebugSettingsFromProperies(ConfigurationData config) {
    ConfigurationData.DebugSettings debugSettings = config.getDebugSettings();

    Boolean booleanValue = SystemPropertiesHelper.getBoolObjectProperty("sl.debug.dumpInstrumentedClass");
    if (booleanValue != null) {
      debugSettings.setShowBytecodeAfterInstrumentation(booleanValue);
    }

    // Unlike the boolean above, the two string settings are assigned without a presence check, so
    // whatever getStrProperty returns for an unset key replaces any value already in
    // DebugSettings.
    debugSettings.setExcludedClassMethods(SystemPropertiesHelper.getStrProperty("sl.debug.classMethodsExcluded"));

    debugSettings.setIncludedClassesLoadingStackTrace(SystemPropertiesHelper.getStrProperty("sl.debug.classesLoadingStackTrace"));

    return config;
  }

  /**
   * Copies each sl.featuresData.* boolean onto the config's FeaturesData and touches a flag only
   * when its key yields a non-null value.
   */
  private static ConfigurationData loadFeaturesDataFromProperties(ConfigurationData config) {
    FeaturesData featuresData = config.getFeaturesData();

    Boolean value;
    // Both sl.featuresData.addJunitListener and sl.featuresData.addJunit4Listener drive the JUnit
    // 4 flag. The addJunit4Listener check runs later, so its value wins when both are set. For
    // example, addJunitListener=true with addJunit4Listener=false leaves the flag false.
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJunitListener")) != null) {
      featuresData.setAddJunit4Listener(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJunit3Listener")) != null) {
      featuresData.setAddJunit3Listener(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJunit4Listener")) != null) {
      featuresData.setAddJunit4Listener(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addTestNGListener")) != null) {
      featuresData.setAddTestNGListener(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addJMeterListener")) != null) {
      featuresData.setAddJMeterListener(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJavaUrl")) != null) {
      featuresData.setEnableJavaUrl(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendFootprints")) != null) {
      featuresData.setSendFootprints(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendPartialFootprints")) != null) {
      featuresData.setSendPartialFootprints(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.sendTestEvents")) != null) {
      featuresData.setSendTestEvents(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableRabbitMQ")) != null) {
      featuresData.setEnableRabbitMQ(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestEndSupport")) != null) {
      featuresData.setEnableTestEndSupport(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestParticipantNotifier")) != null) {
      featuresData.setEnableTestParticipantNotifier(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheMinimalHttpClient")) != null) {
      featuresData.setEnableApacheMinimalHttpClient(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheInternalHttpClient")) != null) {
      featuresData.setEnableApacheInternalHttpClient(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableApacheAbstractHttpClient")) != null) {
      featuresData.setEnableApacheAbstractHttpClient(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSpring")) != null) {
      featuresData.setEnableSpring(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableNetty")) != null) {
      featuresData.setEnableNetty(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJetty")) != null) {
      featuresData.setEnableJetty(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableJersey")) != null) {
      featuresData.setEnableJersey(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableAmazonSQS")) != null) {
      featuresData.setEnableAmazonSQS(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpEvents")) != null) {
      featuresData.setDumpEvents(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.dumpFootprints")) != null) {
      featuresData.setDumpFootprints(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests")) != null) {
      featuresData.setCompressRequests(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.addDefaultExceptionHandler")) != null) {
      featuresData.setAddDefaultExceptionHandler(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableHttpColoring")) != null) {
      featuresData.setEnableHttpColoring(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableQueuesColoring")) != null) {
      featuresData.setEnableQueuesColoring(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.ignoreClassFormatExceptions")) != null) {
      featuresData.setIgnoreClassFormatExceptions(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.shutdownOnSurefireExit")) != null) {
      featuresData.setShutdownOnSurefireExit(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.logClassSource")) != null) {
      featuresData.setLogClassSource(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableBranchCoverage")) != null) {
      featuresData.setEnableBranchCoverage(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableLineCoverage")) != null) {
      featuresData.setEnableLineCoverage(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableCodeCoverage")) != null) {
      featuresData.setEnableCodeCoverage(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableProcessColoring")) != null) {
      featuresData.setEnableProcessColoring(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableTestFrameworksIntegration")) != null) {
      featuresData.setEnableTestFrameworksIntegration(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enableSeleniumColoring")) != null) {
      featuresData.setEnableSeleniumColoring(value);
    }
    if ((value = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.enablePerThreadCoverage")) != null) {
      featuresData.setEnablePerThreadCoverage(value);
    }

    return config;
  }

  /**
   * Turns a JUnit major version into exactly one enabled flag among the JUnit 3, 4 and 5 listener
   * flags. junitVersion must be non-null because the switch unboxes it; the caller in this class
   * checks for null first.
   */
  static void enableListenerPerJunitVersion(Integer junitVersion, FeaturesData featuresData) {
    switch (junitVersion) {
    case 3:
      featuresData.setAddJunit3Listener(true);
      featuresData.setAddJunit4Listener(false);
      featuresData.setAddJunit5Listener(false);
      break;
    case 5:
      featuresData.setAddJunit3Listener(false);
      featuresData.setAddJunit4Listener(false);
      featuresData.setAddJunit5Listener(true);
      break;
    // Version 4 and every unlisted value share this branch, so for example 6 or 0 selects the
    // JUnit 4 listener.
    case 4:
    default:
      featuresData.setAddJunit3Listener(false);
      featuresData.setAddJunit4Listener(true);
      featuresData.setAddJunit5Listener(false);
      break;
    }
  }

  /**
   * Private so the class, which holds only static methods, is never instantiated.
   */
  private ConfigurationProperties() {
  }
}
