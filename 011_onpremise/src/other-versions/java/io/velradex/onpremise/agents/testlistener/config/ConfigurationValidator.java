/*
 * Checks a ConfigurationData without changing it and collects the findings in a fresh
 * ValidationResult. A disabled flag, a missing EnvironmentName and a low queue size are added as
 * warnings. A missing Server, AppName or CustomerId is added as an error. Package includes are
 * checked by a shared, replaceable sub-validator only when no build session id is set. All
 * findings are logged before the result is returned.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

public final class ConfigurationValidator {

    private static Logger LOG = LogFactory.getLogger(ConfigurationValidator.class);

    private static final String LOG_PREFIX = "validateConfiguration - ";

    /**
     * Static and shared by all calls; setPackagesIncludedValidator swaps it for every later
     * validation in the process.
     */
    private static PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator();

    public static ValidationResult validate(ConfigurationData config) {
        ValidationResult validationResult = new ValidationResult();

        if (!config.isEnabled()) {
            validationResult.addWarning("'Enabled' is set to 'false'. This means that listener is disabled and the collected information will not be reported to the server.");
        }

        if (StringUtils.isNullOrEmpty(config.getServer())) {
            validationResult.addError("'Server' is null or empty string. This means that a URL for VelraDex' server is missing.");
        }

        if (StringUtils.isNullOrEmpty(config.getAppName())) {
            validationResult.addError("'AppName' is null or empty string. For complete end to end reports, the 'AppName' field should be *identical* " +
                    "to the one used by the Build Scanner.");
        }

        if (StringUtils.isNullOrEmpty(config.getCustomerId())) {
            validationResult.addError("'CustomerId' is null or empty string. For complete end to end reports, the 'CustomerId' field should be *identical* " +
                    "to the one used by the Build Scanner. Please contact VelraDex in case you don't know your CustomerId.");
        }

        if (StringUtils.isNullOrEmpty(config.getEnvironmentName())) {
            validationResult.addWarning("'EnvironmentName' is null or empty string. For complete end to end reports, the 'EnvironmentName' field should be " +
                    "*identical* " +
                    "to the one used by the Build Scanner.");
        }

        String includes = config.getIncludes();

        ValidationResult packagesIncludedValidationResult;
        // Skipped when a build session id is set; otherwise the sub-validator's findings are
        // merged into this result.
        if (StringUtils.isNullOrEmpty(config.getBuildSessionId())) {
            packagesIncludedValidationResult = packagesIncludedValidator.validate(includes);
            validationResult.add(packagesIncludedValidationResult);
        }

        // Example: a value of 20 adds the warning "'MaxItemsInQueue' is set to 20. Recommended
        // value is at least 100."
        if (config.getMaxItemsInQueue() < 100) {
            String message = "'MaxItemsInQueue' is set to " + config.getMaxItemsInQueue() + ". Recommended value is at least " + 100 + ".";
            validationResult.addWarning(message);
        }

        validationResult.logAll(LOG, LOG_PREFIX);
        return validationResult;
    }

    public static void setPackagesIncludedValidator(PackagesIncludedValidator validator) {
        packagesIncludedValidator = validator;
    }

    private ConfigurationValidator() {
    }
}
