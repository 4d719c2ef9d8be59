/*
 * Validates packages the same way as its parent, except that any token starting with $ skips the
 * identifier and trailing-dot checks; the forbidden-name check in validate still runs on it.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import java.util.List;

public class PluginConfigPackagesIncludedValidator extends PackagesIncludedValidator {

    private static final String ENV_VAR_REFERENCE_PREFIX = "$";

    @Override
    protected void checkPackageIdentifier(List<String> errors, String trimmedPkg){
        if(isEnvironmentVariableReference(trimmedPkg)) {
            return;
        }
        super.checkPackageIdentifier(errors, trimmedPkg);
    }

    private boolean isEnvironmentVariableReference(String s){
        return s.startsWith(ENV_VAR_REFERENCE_PREFIX);
    }
}
