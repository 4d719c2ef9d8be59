package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.TestIdUtils;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides different implementations of {@link TestIdBuilder}.
 */
public class TestIdBuilders {

    /**
     * Used by version 1. Keeps the added features and scenarios in maps.
     */
    public static class TestIdBuilderV1 extends TestIdBuilder {

        private static Logger LOG = LogFactory.getLogger(TestIdBuilderV1.class);

        /**
         * Keyed by the feature name sentence, valued by the short file name from
         * extractFeatureName. Features with the same name overwrite each other.
         */
        private ConcurrentHashMap<String, String> featureNameMapping = new ConcurrentHashMap<>();

        /**
         * A later scenario with the same name replaces the earlier line.
         */
        private ConcurrentHashMap<String, Integer> scenarioNameToLineMap = new ConcurrentHashMap<>();


        public void addFeature(String uri, String nameSentence) {
            String fileName = extractFeatureName(uri);
            featureNameMapping.put(nameSentence, fileName);

            LOG.info("Added feature '{}'-> '{}'", nameSentence, fileName);

        }

        public String getFeatureUri(String featureName) {
            return featureNameMapping.get(featureName);
        }

        public void addScenario(String scenarioName, int scenarioLine) {
            scenarioNameToLineMap.put(scenarioName, scenarioLine);

            LOG.info("Added scenario '{}'-> line {}", scenarioName, scenarioLine);
        }

        public String createTestId(ScenarioWrappers.CucumberScenarioWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            // Unlike v2, a missing uri in v1 throws instead of falling back to DEFAULT_FEATURE.
            ValuesValidator.assertUriNotNull(featureUri);
            return createTestId(featureUri, createScenarioId(wrapper));
        }

        /**
         * Builds scenarioId as a concatenation of scenario name and line number delimited by ':' char
         */
        public String createScenarioId(ScenarioWrappers.CucumberScenarioWrapper wrapper) {
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)) {
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            return buildScenarioId(scenarioName, wrapper.getScenarioLine());
        }

    }

    public static class TestIdBuilderV2 extends TestIdBuilder {

        public <T extends FilterPickle> String createTestId(T wrapper) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)) {
                // The fallback keeps the id buildable; createTestId below would otherwise throw on
                // an empty uri.
                featureUri = DEFAULT_FEATURE; // If scenario is not a part of a feature
            }
            return createTestId(featureUri, createScenarioId(wrapper));
        }


        /**
         * Builds scenarioId as a concatenation of scenario name and line number delimited by ':' char
         */
        public <T extends FilterPickle> String createScenarioId(T wrapper) {
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)) {
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            return buildScenarioId(scenarioName, wrapper.getScenarioLine());
        }

        public String createTestId(PluginEventsWrappers.PluginTestCaseWrapper wrapper) {
            String featureUri = wrapper.getFeatureUri();
            if (StringUtils.isNullOrEmpty(featureUri)) {
                featureUri = DEFAULT_FEATURE; // If scenario is not a part of a feature
            }
            return createTestId(featureUri, createScenarioId(wrapper));
        }


        /**
         * Builds scenarioId as a concatenation of scenario name and line number delimited by ':' char
         */
        public String createScenarioId(PluginEventsWrappers.PluginTestCaseWrapper wrapper) {
            String scenarioName = wrapper.getScenarioName();
            if (StringUtils.isNullOrEmpty(scenarioName)) {
                scenarioName = DEFAULT_SCENARIO_NAME;
            }
            // The plugin wrapper exposes the line through getLine rather than getScenarioLine.
            return buildScenarioId(scenarioName, wrapper.getLine());
        }

    }

    public static class TestIdBuilder {

        public final static String FEATURE_EXTENTION = ".feature";
        public final static String DEFAULT_FEATURE = "default_feature";
        public final static String DEFAULT_SCENARIO_NAME = "default_scenario";

        /**
         * The names are swapped: SLASH holds a backslash and BACKSLASH a forward slash. Backslash
         * paths are tried first.
         */
        private final static char SLASH = '\\';
        private final static char BACKSLASH = '/';

        /**
         * Test id is "<feature>.<scenarioId>", for example "login.sign_in:12" when normalization
         * leaves the name as is.
         */
        private final static String TEST_ID_FMT = "%s.%s";
        private final static String SCENARIO_ID_FMT = "%s:%d";


        /**
         * Since saving the whole path to source file would be too heavy, just truncate the part of the path that
         * preceded the file name, and the feature extension.
         *
         * @param featureUri
         * @return
         */
        public String extractFeatureName(String featureUri) {
            ValuesValidator.assertUriNotNull(featureUri);

            // With no separator, from stays -1 and the substring starts at 0.
            int from = featureUri.lastIndexOf(SLASH);
            if (from == -1) {
                from = featureUri.lastIndexOf(BACKSLASH);
            }
            // Uses the first occurrence of ".feature" after the last separator, so
            // "a.feature.x/b.feature" cuts at the second.
            int to = featureUri.indexOf(FEATURE_EXTENTION, from + 1);
            if (to == -1) {
                to = featureUri.length();
            }
            // Example: "src/test/login.feature" gives from 8 and to 14, producing "login".
            return featureUri.substring(from + 1, to);
        }

        public String createTestId(String featureUri, String scenarioName, int line) {
            ValuesValidator.assertUriNotNull(featureUri);
            ValuesValidator.assertScenarioNameNotNull(scenarioName);
            return String.format(TEST_ID_FMT, extractFeatureName(featureUri), buildScenarioId(scenarioName, line));
        }

        /**
         * Name and line number of the scenario should be concatenated using the defined format.
         * Scenario id does not contain a feature name brefix - it is added by {@code createTestId}
         */
        protected String buildScenarioId(String scenarioName, int line) {
            // The name is normalized, but the line is written as is; e.g. name "x" and line 7 give
            // "x:7" if normalization keeps "x".
            return String.format(SCENARIO_ID_FMT, TestIdUtils.normalize(scenarioName), line);
        }


        /**
         * Scenario id does not contain a feature name brefix - it is added by {@code createTestId}
         */
        protected String createTestId(String featureUri, String scenarioId) {
            // Ids built here require a non-empty uri; callers that allow a missing feature
            // substitute DEFAULT_FEATURE first.
            ValuesValidator.assertUriNotNull(featureUri);
            return String.format(TEST_ID_FMT, extractFeatureName(featureUri), scenarioId);
        }
    }
}
