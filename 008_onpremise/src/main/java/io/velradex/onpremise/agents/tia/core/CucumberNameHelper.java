package io.velradex.onpremise.agents.tia.core;

import java.util.regex.Pattern;

/**
 * Cucumber test ids end with the scenario's line, "feature.scenario:12". With the feature
 * removeCucumberLineNumber on, the line is dropped from the reported name, so a scenario keeps
 * its name when lines above it move.
 */
public class CucumberNameHelper {

    private static final CucumberNameHelper INSTANCE = new CucumberNameHelper();
    /**
     * Only a trailing colon and digits go: "f.s:12" becomes "f.s", while "f.s:12 x" stays as is.
     */
    private static final Pattern LINE_NUMBER_SUFFIX = Pattern.compile(":\\d+$");

    private volatile boolean featureEnabled;

    public static CucumberNameHelper getInstance() {
        return INSTANCE;
    }

    public void setFeatureEnabled(Boolean featureEnabled) {
        // A null argument turns the feature off.
        this.featureEnabled = Boolean.TRUE.equals(featureEnabled);
    }

    public String removeLineNumber(String testName) {
        if (!featureEnabled || testName == null) {
            return testName;
        }
        return LINE_NUMBER_SUFFIX.matcher(testName).replaceFirst("");
    }
}
