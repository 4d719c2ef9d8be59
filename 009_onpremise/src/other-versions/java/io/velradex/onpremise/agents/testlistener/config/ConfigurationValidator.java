/*
 * Checks a TestListenerConfiguration for missing or doubtful values and collects them in one
 * ValidationResult as errors and warnings, then logs every entry with the 'validateConfiguration -
 * ' prefix before returning it. A missing server, app name or customer id counts as an error,
 * while a disabled listener, a missing environment name or a small queue limit only produces a
 * warning. The includes check is delegated to a static PackagesIncludedValidator, which can be
 * replaced through setPackagesIncludedValidator.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Runs validations on the listener configuration and returns warnings and/or errors.
 */
public final class ConfigurationValidator
{

    private static Logger LOG = LogFactory.getLogger(ConfigurationValidator.class);

    private static final String LOG_PREFIX = "validateConfiguration - ";

    /**
     * Threshold for the queue warning: a value of 50 gives "'MaxItemsInQueue' is set to 50.
     * Recommended value is at least 100.", while 100 or more gives no warning.
     */
    private static final int RECOMMENDED_MAX_ITEMS_IN_QUEUE = 100;

    /**
     * Shared by all calls, so replacing it affects every later validate.
     */
    private static PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator();

    /**
     * config must not be null, because its getters are called directly. Every check runs, so one
     * call reports all problems found rather than stopping at the first.
     */
    public static ValidationResult validate(TestListenerConfiguration config) {
        ValidationResult validationResult = new ValidationResult();

        if (!config.isEnabled()) {
            validationResult.addWarning("'Enabled' is set to 'false'. This means that listener is disabled and the collected information will not be reported to the server.");
        }

        if (StringUtils.isNullOrEmpty(config.getServer())) {
            validationResult.addError("'Server' is null or empty string. This means that a URL for VelraDex' server is missing.");
        }

        if (StringUtils.isNullOrEmpty(config.getAppName())) {
            validationResult.addError("'AppName' is null or empty string. For complete end to end reports, the 'AppName' field should be *identical* to the one used by the Build Scanner.");
        }

        if (StringUtils.isNullOrEmpty(config.getCustomerId())) {
            validationResult.addError("'CustomerId' is null or empty string. For complete end to end reports, the 'CustomerId' field should be *identical* to the one used by the Build Scanner. Please contact VelraDex in case you don't know your CustomerId.");
        }

        if (StringUtils.isNullOrEmpty(config.getEnvironmentName())) {
            validationResult.addWarning("'EnvironmentName' is null or empty string. For complete end to end reports, the 'EnvironmentName' field should be *identical* to the one used by the Build Scanner.");
        }

        String includes = config.getIncludes();
        // Included packages are checked only when no build session id is set; whatever that check
        // finds, errors or warnings, is merged into the main result.
        if(StringUtils.isNullOrEmpty(config.getBuildSessionId())) {
            ValidationResult packagesIncludedValidationResult = packagesIncludedValidator.validate(includes);
            validationResult.add(packagesIncludedValidationResult);
        }


        if (config.getMaxItemsInQueue() < RECOMMENDED_MAX_ITEMS_IN_QUEUE) {
            String message = "'MaxItemsInQueue' is set to " + config.getMaxItemsInQueue() + ". Recommended value is at least " + RECOMMENDED_MAX_ITEMS_IN_QUEUE + ".";
            validationResult.addWarning(message);
        }

        // Logging happens here, so callers get the entries both in the log and in the returned
        // result.
        validationResult.logAll(LOG, LOG_PREFIX);

        return validationResult;
    }


    /**
     * Private so that the class is used only through its static methods.
     */
    private ConfigurationValidator() {
    }

    public static void setPackagesIncludedValidator(PackagesIncludedValidator validator) {
        packagesIncludedValidator = validator;
    }

}
