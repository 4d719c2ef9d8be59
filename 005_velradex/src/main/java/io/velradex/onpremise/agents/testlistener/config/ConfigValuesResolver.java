package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Derives effective values from the configuration using ordered fallbacks. Each method returns a
 * non-null, non-empty string.
 */
public class ConfigValuesResolver {

    /**
     * Resolves proper lab id for sent data.<br>
     *
     * @param configurationData bag with all velradex configuration. Uses the following fields:
     * <ul>
     *     <li>labId</li>
     *     <li>buildSessionId</li>
     *     <li>appName</li>
     * </ul>
     * @return lab id
     */
    public static String resolveLabId(TestListenerConfiguration configurationData) {
        // The fallback order is labId, then buildSessionId, then appName, then the constant
        // "DefaultLabId". Empty strings count as unset.
        String labId = configurationData.getLabId();
        if (!StringUtils.isNullOrEmpty(labId)) {
            return labId;
        }
        labId = configurationData.getBuildSessionId();
        if (!StringUtils.isNullOrEmpty(labId)) {
            return labId;
        }
        labId = configurationData.getAppName();
        if (!StringUtils.isNullOrEmpty(labId)) {
            return labId;
        }
        return "DefaultLabId";
    }

    /**
     * Resolves proper test stage.<br>
     *
     * @param configurationData bag with all velradex configuration. Uses the following fields:
     * <ul>
     *     <li>testStage</li>
     *     <li>environmentName</li>
     * </ul>
     * @return proper test stage
     */
    public static String resolveTestStage(TestListenerConfiguration configurationData) {
        // An explicit test stage wins, then the environment name, and otherwise "Unit Tests".
        String testStage = configurationData.getTestStage();
        if (StringUtils.isNotEmpty(testStage)) {
            return testStage;
        }
        testStage = configurationData.getEnvironmentName();
        if (StringUtils.isNotEmpty(testStage)) {
            return testStage;
        }
        return "Unit Tests";
    }

}
