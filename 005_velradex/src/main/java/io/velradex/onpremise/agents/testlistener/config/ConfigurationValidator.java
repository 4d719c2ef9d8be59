/*
 * Checks a TestListenerConfiguration and gathers the findings in a ValidationResult: a missing
 * server, app name or customer id is an error, while a disabled agent or a small queue limit is a
 * warning. Included packages are checked only when no build session id is set, and the TestNG test
 * level on the TIA settings is resolved and written back as a side effect. All findings are logged
 * before the result is returned; the class is static-only.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

public final class ConfigurationValidator {
    private static Logger LOG = LogFactory.getLogger(ConfigurationValidator.class);
    private static final String LOG_PREFIX = "validateConfiguration - ";
    /**
     * Any lower value only warns: a limit of 50 yields "'MaxItemsInQueue' is set to 50.
     * Recommended value is at least 100."
     */
    private static final int RECOMMENDED_MAX_ITEMS_IN_QUEUE = 100;

    /**
     * Static and replaceable through setPackagesIncludedValidator, so a replacement affects every
     * later validate call.
     */
    private static PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator();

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
        String includes = config.getIncludes();

        // included packages are validated only when no build session id is set
        if (StringUtils.isNullOrEmpty(config.getBuildSessionId())) {
            ValidationResult packagesIncludedValidationResult =  packagesIncludedValidator.validate(includes);
            validationResult.add(packagesIncludedValidationResult);
        }

        if (config.getMaxItemsInQueue() < RECOMMENDED_MAX_ITEMS_IN_QUEUE) {
            String message = new StringBuilder().append("'MaxItemsInQueue' is set to ").append(config.getMaxItemsInQueue()).append(". Recommended value is at least ").append(RECOMMENDED_MAX_ITEMS_IN_QUEUE).append(".").toString();
            validationResult.addWarning(message);
        }

        // Mutates the configuration's TIA settings, so validate is not read-only.
        resolveTestNgTestLevel(config.getTiaSettings(), validationResult);

        validationResult.logAll(LOG, LOG_PREFIX);
        return validationResult;
    }

    public static void setPackagesIncludedValidator(PackagesIncludedValidator validator) {
        packagesIncludedValidator = validator;
    }

    /**
     * Defaults to the 'method' level; a null or empty input keeps it silently. valueOf matches
     * constant names exactly, so "method" parses, while "Method" throws IllegalArgumentException,
     * adds a warning and keeps the default.
     */
    protected static void resolveTestNgTestLevel(TiaSettings tiaSettings, ValidationResult validationResult) {
        String propertyValue = tiaSettings.getTestNgTestLevelInput();

        TiaSettings.TestNGTestLevel testLevel = TiaSettings.TestNGTestLevel.method;
        if (StringUtils.isNotEmpty(propertyValue)){
            try {
                testLevel = TiaSettings.TestNGTestLevel.valueOf(propertyValue);
            } catch (IllegalArgumentException e) {
                validationResult.addWarning(String.format("Invalid value '%s' was provided for the property '%s', TestNG test methods (default) will be reported",
                        propertyValue,
                        "sl.tia.testNgTestLevel"));
            }
        }
        // Written on every path, so the level is always set after validation.
        tiaSettings.setTestNgTestLevel(testLevel);
    }

    private ConfigurationValidator() {
    }
}
