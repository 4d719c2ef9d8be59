package io.velradex.onpremise.agents.java.footprints.core;

import java.util.function.BiConsumer;

/**
 * Allows test listeners to be notified when the current test id changes.
 */
public interface TestIdListener {

    /**
     * Called with the previous test id and the new one.
     */
    void testIdChanged(String oldTestId, String newTestId);

    /**
     * Delegates each change (old test id, new test id) to the given function.
     */
    class FunctionalTestIdListener implements TestIdListener {
        private final BiConsumer<String, String> testIdChangedFunc;

        public FunctionalTestIdListener(BiConsumer<String, String> testIdChangedFunc) {
            this.testIdChangedFunc = testIdChangedFunc;
        }

        @Override
        public void testIdChanged(String oldTestId, String newTestId) {
            testIdChangedFunc.accept(oldTestId, newTestId);
        }
    }
}
