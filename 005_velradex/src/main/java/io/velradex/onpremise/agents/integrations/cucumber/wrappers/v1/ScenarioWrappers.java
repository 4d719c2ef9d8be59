/*
 * Reads the name, line and feature URI of a Cucumber v1 scenario by reflection on member names.
 * CucumberScenarioWrapper reads its private fields and passes them on, the gherkin model to
 * ScenarioWrapper and the feature to the feature wrapper. Each of its getters therefore builds a
 * new wrapper and does a new reflective lookup.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

/**
 * Wrappers that read Cucumber v1 scenarios by member name: the gherkin model of a scenario or
 * outline (gherkin.formatter.model.Scenario / ScenarioOutline), and the runnable scenario
 * (cucumber.runtime.model.CucumberScenario) that holds it with its feature.
 */
public class ScenarioWrappers {

    public static class ScenarioWrapper extends AbstractObjectWrapper {
        private static final String GET_NAME = "getName";
        private static final String GET_LINE = "getLine";

        public ScenarioWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public String getScenarioName() {
            // A failed call gives null, and the cast passes null through unchanged.
            return (String) invokeObjectMethod(GET_NAME, buildErrorMsg("name", "ScenarioWrapper"));
        }

        public int getScenarioLine() {
            Integer line = (Integer) invokeObjectMethod(GET_LINE, buildErrorMsg("line", "ScenarioWrapper"));
            // A missing or failed line gives -1, through UNDEFINED_LOCATION, instead of unboxing
            // null.
            return line == null ? UNDEFINED_LOCATION : line;
        }
    }

    public static class CucumberScenarioWrapper extends AbstractObjectWrapper {
        /**
         * Field names are read directly, private ones included, because the runnable scenario is
         * reached through its fields rather than through getters.
         */
        private static final String GHERKIN_MODEL = "gherkinModel";
        private static final String CUCUMBER_FEATURE = "cucumberFeature";

        public CucumberScenarioWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public String getFeatureUri() {
            // The feature object comes from a field, and its URI is read by the v1 feature
            // wrapper.
            return new FeatureWrappers.CucumberV1FeatureWrapper(getObjectField(CUCUMBER_FEATURE)).getFeatureUri();
        }

        public String getScenarioName() {
            return new ScenarioWrapper(getObjectField(GHERKIN_MODEL)).getScenarioName();
        }

        public int getScenarioLine() {
            return new ScenarioWrapper(getObjectField(GHERKIN_MODEL)).getScenarioLine();
        }
    }
}
