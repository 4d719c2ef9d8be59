/*
 * Validates parsed scan-mode arguments. When no build session id is given, both appname and
 * packagesincluded are required, and each missing value adds its own error. packagesincluded is
 * then checked by PackagesIncludedValidator, and that result is merged into the returned one.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.infra.configuration.validation.ConfigValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class ScanArgsValidator implements ConfigValidator<ScanModeArguments> {

    private final PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator();

    @Override
    public ValidationResult validate(ScanModeArguments scanArgs) {
        ValidationResult validationResult = new ValidationResult();

        // Example: with buildSessionId "abc", an empty appname passes this check. With no id and
        // both appname and packagesincluded empty, two errors are added.
        if(StringUtils.isNullOrEmpty(scanArgs.getBuildSessionId())) {
            if(StringUtils.isNullOrEmpty(scanArgs.getAppname())) {
                validationResult.addError("'appname' must be provided, if 'buildSessionId' is not provided.");
            }

            if(StringUtils.isNullOrEmpty(scanArgs.getPackagesIncluded())) {
                validationResult.addError("'packagesincluded' must be provided, if 'buildSessionId' is not provided.");
            }
        }

        // Runs whether or not a session id was given, so a packagesincluded value passed alongside
        // an id is still checked.
        ValidationResult packagesIncludedValidationResult = packagesIncludedValidator.validate(scanArgs.getPackagesIncluded());

        return validationResult.add(packagesIncludedValidationResult);
    }
}
