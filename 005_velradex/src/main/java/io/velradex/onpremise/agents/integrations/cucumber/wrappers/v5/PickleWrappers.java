/*
 * Gives the filters a FilterPickle view of a Cucumber 5+ pickle, read by reflection. The line
 * takes two hops: first the pickle's location object, then that object's line.
 * GherkinMessagesPickleWrapper first takes the pickle out of a field of a JUnit Platform
 * descriptor, then wraps it like any other pickle.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

/**
 * Wrappers that read the pickles of Cucumber 5 and later (io.cucumber.core.gherkin.Pickle) by
 * member name.
 */
public class PickleWrappers {

    public static class PickleWrapper extends AbstractObjectWrapper implements FilterPickle {
        private static final String GET_URI = "getUri";
        private static final String GET_NAME = "getName";
        private static final String GET_LOCATION = "getLocation";
        private static final String GET_LINE = "getLine";

        public PickleWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        @Override
        public String getFeatureUri() {
            Object uri = invokeObjectMethod(GET_URI, buildErrorMsg("uri", "Pickle"));
            // The URI comes back as an object, not as a String, so its toString gives the text;
            // null stays null.
            return uri == null ? null : uri.toString();
        }

        @Override
        public String getScenarioName() {
            return (String) invokeObjectMethod(GET_NAME, buildErrorMsg("name", "Pickle"));
        }

        @Override
        public int getScenarioLine() {
            Object location = invokeObjectMethod(GET_LOCATION, buildErrorMsg("location", "Pickle"));
            // With no location, the line is -1 through UNDEFINED_LOCATION.
            if (location == null) {
                return UNDEFINED_LOCATION;
            }
            return (Integer) new LocationWrapper(location).getLine();
        }

        /**
         * Wraps the location object only to reuse the protected reflective call; GET_LINE is the
         * enclosing class's constant.
         */
        private static class LocationWrapper extends AbstractObjectWrapper {
            LocationWrapper(Object wrappedObject) {
                super(wrappedObject);
            }

            Object getLine() {
                return invokeObjectMethod(GET_LINE, buildErrorMsg("line", "Location"));
            }
        }
    }

    /**
     * The pickle of a scenario run by the Cucumber JUnit Platform engine, held by its
     * io.cucumber.junit.platform.engine.PickleDescriptor.
     */
    public static class GherkinMessagesPickleWrapper extends PickleWrapper {
        /**
         * Name of the descriptor's field that holds the pickle.
         */
        private static final String PICKLE = "pickle";

        public GherkinMessagesPickleWrapper(Object pickleDescriptor) {
            // The pickle must be pulled out before the super constructor runs, since the pickle,
            // not the descriptor, is the object this wrapper reads.
            super(new DescriptorWrapper(pickleDescriptor).getPickle());
        }

        private static class DescriptorWrapper extends AbstractObjectWrapper {
            DescriptorWrapper(Object wrappedObject) {
                super(wrappedObject);
            }

            Object getPickle() {
                return getObjectField(PICKLE);
            }
        }
    }
}
