/*
 * Static checks run before a test id is built. Each check throws the matching
 * TestIdBuilderExceptions subclass when a value is missing, and returns quietly otherwise.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.experimental.UtilityClass;

@UtilityClass
public final class ValuesValidator {

    public static void assertUriNotNull(String featureUri) {
        // Rejects an empty string as well as null, so "" also counts as an undefined URI.
        if (StringUtils.isNullOrEmpty(featureUri)) {
            throw new TestIdBuilderExceptions.UndefinedFeatureUriException();
        }
    }

    public static void assertFeatureNameNotNull(String featureName) {
        if (StringUtils.isNullOrEmpty(featureName)) {
            // The rejected value, null or "", is put into the message as it was given.
            throw new TestIdBuilderExceptions.UndefinedFeatureNameException(featureName);
        }
    }

    public static void assertScenarioNameNotNull(String scenarioName) {
        if (StringUtils.isNullOrEmpty(scenarioName)) {
            throw new TestIdBuilderExceptions.UndefinedScenarioNameException(scenarioName);
        }
    }

    public static void assertScenarioLineNotNull(Integer scenarioLine, String scenarioName) {
        // Any negative line is rejected too, so -1 throws while 0 passes.
        if (scenarioLine == null || scenarioLine < 0) {
            throw new TestIdBuilderExceptions.UndefinedScenarioLineException(scenarioLine, scenarioName);
        }
    }
}
