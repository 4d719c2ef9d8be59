/*
 * Checks a ConfigurationData for missing or doubtful settings and collects the findings in a
 * ValidationResult, split into errors and warnings. Each check both records a message for the
 * caller and logs one, so a problem reaches the log even if the result is ignored. Nothing is
 * thrown and the config is not changed; the caller decides what to do with the returned result.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public final class ConfigurationValidator {
  private static Logger LOG = LogFactory.getLogger(ConfigurationValidator.class);

  /**
   * The checks are independent, so one config can collect several messages, and a config that
   * passes every check returns a ValidationResult with nothing added. config must not be null,
   * since its getters are called unconditionally.
   */
  public static ValidationResult validate(ConfigurationData config) {
    ValidationResult validationData = new ValidationResult();

    // Is enabled
    if (!config.isEnabled()) {
      // A disabled listener is recorded only as a warning, not an error, although it is logged at
      // error level.
      validationData.addWarning(
        "'Enabled' is set to 'false'. This means that listener is disabled and the collected information will not be reported to the server.");
      LOG.error(
        "validateConfiguration - 'IsEnabled' is set to 'false'. This means that the EventsServiceProxy & FootprintsServiceProxy are disabled and the collected information will not be reported to the server.");
    }

    // Server
    if (StringUtils.isNullOrEmpty(config.getServer())) {
      // Server, AppName and CustomerId are recorded as errors, while EnvironmentName below is only
      // a warning.
      validationData.addError(
          "'Server' is null or empty string. This means that a URL for VelraDex' server " +
          "is missing.");
      LOG.error(
          "validateConfiguration - 'Server' is null or empty string. This means that we don't " +
          "have URL for VelraDex' server.");
    }

    // AppName
    if (StringUtils.isNullOrEmpty(config.getAppName())) {
      validationData.addError(
          "'AppName' is null or empty string. For complete end to end reports, the 'AppName' " +
          "field should be *identical* to the one used by the Build Scanner.");
      LOG.error(
          "validateConfiguration - 'AppName' is null or empty string. For complete end to end " +
          "reports, the 'AppName' field should be *identical* to the one used by the build scanner.");
    }

    // CustomerId
    if (StringUtils.isNullOrEmpty(config.getCustomerId())) {
      validationData.addError(
          "'CustomerId' is null or empty string. For complete end to end reports, the " +
          "'CustomerId' field should be *identical* to the one used by the Build Scanner. " +
          "Please contact VelraDex in case you don't know your CustomerId.");
      LOG.error(
          "validateConfiguration - 'CustomerId' is null or empty string.");
    }

    // Environment Name
    if (StringUtils.isNullOrEmpty(config.getEnvironmentName())) {
      validationData.addWarning(
          "'EnvironmentName' is null or empty string. For complete end to end reports, the " +
          "'EnvironmentName' field should be *identical* to the one used by the Build Scanner.");
      LOG.error(
          "validateConfiguration - 'EnvironmentName' is null or empty string.");
    }

    // Any non-null value triggers this warning, even an empty one, because the check is against
    // null rather than emptiness.
    if (config.getInstrumentedPackages() != null) {
      validationData.addWarning(
        "'InstrumentedPackages' is deprecated. Please use 'includes' option instead. For example, " +
        "in order to include the 'io.demo' and 'com.company' packages, please set the 'includes' " +
        "property to 'io.demo.*, com.company.*'.");
      LOG.warn(
        "validateConfiguration - 'InstrumentedPackages' is deprecated. Please use 'includes' " +
        "option instead.");
    }

    String includes = config.getIncludes();

    // Includes are checked only when no build session ID is given.
    if (StringUtils.isNullOrEmpty(config.getBuildSessionId())) {

      // A missing includes value is an error, while a present value without wildcards is only a
      // warning.
      if (StringUtils.isNullOrEmpty(includes)) {
        validationData.addError(
          "'includes' is null or empty string. This means that the Test Listener will NOT report " +
          "any information at all. For *accurate* code coverage information, the 'includes' " +
          "field should be *identical* to the one used by the Build Scanner.");
        LOG.error(
          "validateConfiguration - 'includes' is null or empty string. This means that the " +
          "agent will NOT report any information at all.");
      } else if (!checkForWildCards(includes)) {
        // Example: "com.example" contains neither * nor ? and gets this warning, while
        // "com.example.*" passes.
        String msg =
            "The current value of the 'includes' field is missing a wildcard character " +
            "(* = any string, ? = any character). For example:'com.example ,io.*.demo, com.?ello.world'\". " +
            "This possibly means that no information will be sent for the server. Please update the value.";
        validationData.addWarning(msg);
        LOG.warn("validateConfiguration - " + msg);
      }
    }

    return validationData;
  }

  /**
   * Returns true if the string contains at least one * or ? anywhere. It does not check that each
   * comma-separated entry has one, so "com.a, io.*" passes.
   */
  private static boolean checkForWildCards(String strToCheck) {
    return strToCheck.contains("*") || strToCheck.contains("?");
  }

  private ConfigurationValidator() {
  }
}
