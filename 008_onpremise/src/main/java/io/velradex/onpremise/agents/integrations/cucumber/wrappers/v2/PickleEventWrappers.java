/*
 * Reads a scenario's identity from a Cucumber v2 pickle event. PickleEventWrapper takes the
 * event's uri and pickle fields and gives the pickle to PickleWrapper, which returns the scenario
 * name and line. The line comes from the first entry in the pickle's location list, read through
 * PickleLocationWrapper. PickleEventWrapper also implements FilterPickle.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

import java.util.List;

public class PickleEventWrappers {

    public static class PickleLocationWrapper extends AbstractObjectWrapper {
        private static final String GET_LINE = "getLine";

        public PickleLocationWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public int getLine() {
            // The cast unboxes the returned value, so the wrapped getLine has to return an
            // Integer.
            return (int) this.invokeObjectMethod(GET_LINE, buildErrorMsg("name", "PickleLocation"));
        }
    }

    public static class PickleWrapper extends AbstractObjectWrapper {
        private static final String GET_NAME = "getName";
        private static final String GET_LOCATIONS = "getLocations";

        public PickleWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public String getScenarioName() {
            return (String) this.invokeObjectMethod(GET_NAME, buildErrorMsg("name", "PickleWrapper"));
        }

        public int getLine() {
            List<Object> locations = getLocations();
            if (locations != null && !locations.isEmpty()) {
                PickleLocationWrapper pickleLocWrapper = new PickleLocationWrapper(locations.get(0));
                return pickleLocWrapper.getLine();
            }
            return UNDEFINED_LOCATION;
        }

        private List<Object> getLocations() {
            // At runtime the cast checks only that the value is a List. The element type is not
            // checked here.
            return (List<Object>) invokeObjectMethod(GET_LOCATIONS, buildErrorMsg("locations", "PickleWrapper"));
        }
    }

    public static class PickleEventWrapper extends AbstractObjectWrapper implements FilterPickle {
        private static final String URI = "uri";
        private static final String PICKLE = "pickle";


        public PickleEventWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        public String getFeatureUri() {
            return (String) getObjectField(URI);
        }

        public String getScenarioName() {
            // Every call wraps the pickle field again, so the name and the line are read in two
            // separate passes over the same pickle.
            return new PickleWrapper(getObjectField(PICKLE)).getScenarioName();
        }

        public int getScenarioLine() {
            return new PickleWrapper(getObjectField(PICKLE)).getLine();
        }
    }
}
