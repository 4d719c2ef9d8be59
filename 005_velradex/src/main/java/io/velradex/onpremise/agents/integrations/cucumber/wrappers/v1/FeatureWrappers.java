/*
 * Reads a Cucumber v1 feature through AbstractObjectWrapper, handing invokeObjectMethod a member
 * name and a message from buildErrorMsg. The uri comes from one getPath call. The name takes two
 * steps: get the gherkin feature, then wrap that object and call getName on it. Both results are
 * cast to String.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

/**
 * Wrappers that read Cucumber v1 features (cucumber.runtime.model.CucumberFeature) by member name.
 */
public class FeatureWrappers {

    public static class CucumberV1FeatureWrapper extends AbstractObjectWrapper {
        private static final String GET_PATH = "getPath";
        private static final String GET_GHERKIN_FEATURE = "getGherkinFeature";
        private static final String GET_NAME = "getName";

        public CucumberV1FeatureWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public String getFeatureUri() {
            return (String) invokeObjectMethod(GET_PATH, buildErrorMsg("path", "CucumberV1FeatureWrapper"));
        }

        /** The name sentence of the gherkin feature, for example "Feature: Sign in". */
        public String getFeatureName() {
            Object gherkinFeature = invokeObjectMethod(GET_GHERKIN_FEATURE, buildErrorMsg("gherkinFeature", "CucumberV1FeatureWrapper"));
            // A name that is not a String throws ClassCastException here, while null passes the
            // cast.
            return (String) new GherkinModelWrapper(gherkinFeature).getName();
        }
    }

    static class GherkinModelWrapper extends AbstractObjectWrapper {
        GherkinModelWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        Object getName() {
            return invokeObjectMethod(GET_NAME, buildErrorMsg("name", "GherkinModelWrapper"));
        }

        /**
         * This class keeps its own constant, and a static field may be declared after the method
         * that reads it.
         */
        private static final String GET_NAME = "getName";
    }
}
