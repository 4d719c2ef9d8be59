/*
 * Turns Cucumber feature URIs, scenario names and declaration lines into test ids of the form
 * featureName.scenarioName:line. The base builder takes the feature name out of the URI, formats
 * the scenario part and checks its inputs, throwing typed exceptions when they are missing. The V1
 * and V2 subclasses feed it from their own scenario wrappers and use a default name when the
 * wrapper's scenario name is null or empty. V1 also keeps concurrent maps of the features and
 * scenario lines its handler registers.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.TestIdUtils;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers;

import java.util.concurrent.ConcurrentHashMap;

public class TestIdBuilders {

    /**
     * Builds test id of a test that is being run by cucumber
     * The test id is in the form of:  featureName.scenarioName:line_of_scenario
     * The featureName is extracted from the feature uri. We remove the extension and the path.
     * The scenarioName part is in the form of scenarioName:line_of_scenario where line_of_scenario is the line in the feature file where the scenario is declared
     */
    public static class TestIdBuilder {
        public static final String FEATURE_EXTENTION = ".feature";

        public static final String DEFAULT_SCENARIO_NAME = "default_scenario";

        /**
         * Holds the '\\' character; extractFeatureName looks for it first and falls back to
         * BACKSLASH, which holds '/'.
         */
        private static final char SLASH = '\\';

        private static final char BACKSLASH = '/';

        private static final String TEST_ID_FMT = "%s.%s";

        private static final String SCENARIO_ID_FMT = "%s:%d";

        public TestIdBuilder() {

        }



        /**
         * Uses the scenario id exactly as given, so callers must pass the output of
         * buildScenarioId to get ids that match the three-argument overload.
         */
        protected String createTestId(String featureUri, String scenarioId) {
            assertUriNotNull(featureUri);
            return String.format(TEST_ID_FMT, extractFeatureName(featureUri), scenarioId);
        }


        public String extractFeatureName(String featureUri) {
            assertUriNotNull(featureUri);

            // Worked example: "features/login/Login.feature" has no '\\', so from becomes 14 (the
            // last '/'), to becomes 20, and the result is "Login". With no separator at all, from
            // stays -1 and the name starts at index 0.
            int from = featureUri.lastIndexOf(SLASH);
            if (from == -1) {
                from = featureUri.lastIndexOf(BACKSLASH);
            }

            // This is the first occurrence of ".feature" after the separator, not the last. If it is
            // absent, the name runs to the end of the URI.
            int to = featureUri.indexOf(FEATURE_EXTENTION, from + 1);
            if (to == -1) {
                to = featureUri.length();
            }

            return featureUri.substring(from + 1, to);
        }

        protected String buildScenarioId(String scenarioName, int line) {
            return String.format(SCENARIO_ID_FMT, TestIdUtils.normalize(scenarioName), line);
        }

        /**
         * A null or empty scenario name throws here, unlike the wrapper-based overloads in the
         * subclasses, which fall back to DEFAULT_SCENARIO_NAME.
         */
        public String createTestId(String featureUri, String scenarioName, int line) {
            assertUriNotNull(featureUri);
            assertScenarioNameNotNull(scenarioName);

            return String.format(TEST_ID_FMT, extractFeatureName(featureUri), buildScenarioId(scenarioName, line));
        }

        protected void assertUriNotNull(String featureUri) {
            if (StringUtils.isNullOrEmpty(featureUri)){
                throw new TestIdBuilderExceptions.UndefinedFeatureUriException(featureUri);
            }
        }

        protected void assertFeatureNameNotNull(String featureName) {
            if (StringUtils.isNullOrEmpty(featureName)){
                throw new TestIdBuilderExceptions.UndefinedFeatureNameException(featureName);
            }
        }

        protected void assertScenarioNameNotNull(String scenarioName) {
            if (StringUtils.isNullOrEmpty(scenarioName)){
                throw new TestIdBuilderExceptions.UndefinedScenarioNameException(scenarioName);
            }
        }

        /**
         * Zero is accepted; only null or a negative line is rejected, and the null check runs
         * before the comparison unboxes the value.
         */
        protected void assertScenarioLineNotNull(Integer scenarioLine, String scenarioName) {
            if (scenarioLine == null || scenarioLine < 0) {
                throw  new TestIdBuilderExceptions.UndefinedScenarioLineException(scenarioLine, scenarioName);
            }
        }
    }

    public static class TestIdBuilderV1 extends  TestIdBuilder {

        private static Logger LOG = LogFactory.getLogger(TestIdBuilderV1.class);

        /**
         * Maps a feature's name sentence to the file name taken from its URI; a repeated name
         * sentence overwrites the earlier entry.
         */
        private ConcurrentHashMap<String, String> featureNameMapping;

        /**
         * Maps a scenario name to its declaration line; when a name repeats, only the last line is
         * kept, and a null name throws because ConcurrentHashMap rejects null keys.
         */
        private ConcurrentHashMap<String, Integer> scenarioNameToLineMap;

        public TestIdBuilderV1() {
            this.featureNameMapping = new ConcurrentHashMap<>();
            this.scenarioNameToLineMap = new ConcurrentHashMap<>();
        }

        /**
         * The name is extracted before storing, so a null or empty URI throws
         * UndefinedFeatureUriException and nothing is added.
         */
        public void addFeature(String uri, String nameSentence) {
            String fileName = extractFeatureName(uri);
            this.featureNameMapping.put(nameSentence, fileName);
            LOG.info("Added feature '{}'-> '{}'", nameSentence, fileName);
        }

        /**
         * Returns the extracted file name stored by addFeature, not the raw URI, or null if that
         * name sentence was never registered.
         */
        public String getFeatureUri(String featureName) {

            return this.featureNameMapping.get(featureName);
        }

        public void addScenario(String scenarioName, int scenarioLine) {
            this.scenarioNameToLineMap.put(scenarioName, scenarioLine);
            LOG.info("Added scenario '{}'-> line {}", scenarioName, scenarioLine);
        }

        public String createTestId(ScenarioWrappers.CucumberScenarioWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            assertUriNotNull(featureUri);

            return createTestId(featureUri, createScenarioId(wrapper));
        }

        /**
         * Takes the line from the wrapper, not from scenarioNameToLineMap, so registered scenarios
         * do not affect the ids built here.
         */
        public String createScenarioId(ScenarioWrappers.CucumberScenarioWrapper wrapper)   {
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)) {
                scenarioName = DEFAULT_SCENARIO_NAME;
            }

            return buildScenarioId(scenarioName, wrapper.getScenarioLine());
        }

    }


    public static class TestIdBuilderV2 extends TestIdBuilder {

        public TestIdBuilderV2() {

        }

        public String createTestId(PickleEventWrappers.PickleEventWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            assertUriNotNull(featureUri);

            return createTestId(featureUri, createScenarioId(wrapper));
        }

        public String createScenarioId(PickleEventWrappers.PickleEventWrapper wrapper) {
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)) {
                scenarioName = DEFAULT_SCENARIO_NAME;
            }

            return buildScenarioId(scenarioName, wrapper.getScenarioLine());
        }
    }
}
