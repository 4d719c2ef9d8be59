/*
 * Derives a lab id and a test stage from an already-populated ConfigurationData, each by trying a
 * fixed chain of fields and falling back to a constant.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;

public class ConfigValuesResolver {

    /**
     * Order: labId, then buildSessionId, then appName, then "DefaultLabId"; the first non-empty
     * value wins.
     */
    public static String resolveLabId(ConfigurationData configurationData) {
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
     * Uses testStage if non-empty, else environmentName, else "Unit Tests".
     */
    public static String resolveTestStage(ConfigurationData configurationData) {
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
