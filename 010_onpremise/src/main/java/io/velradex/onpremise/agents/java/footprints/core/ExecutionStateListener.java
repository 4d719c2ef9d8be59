/*
 * Callback interface for the active execution, with separate callbacks for opening, for being
 * replaced by another execution, and for closing. FunctionalExecutionStateListener lets a caller
 * supply the three callbacks as functions instead of writing a class. Each of its methods forwards
 * its arguments to the matching function.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.infra.types.ExecutionData;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Told when the active execution opens, changes or closes.
 */
public interface ExecutionStateListener {

    void onExecutionOpened(ExecutionData executionData);

    /**
     * Receives both the execution being left and the one that takes its place.
     */
    void onExecutionChanged(ExecutionData oldExecutionData, ExecutionData newExecutionData);

    void onExecutionClosed(ExecutionData currentExecutionData);

    /**
     * Delegates each change to the given function.
     */
    class FunctionalExecutionStateListener implements ExecutionStateListener {
        /**
         * None of the functions may be null. The constructor does not check, so a null one fails
         * only when its event is delivered.
         */
        private final Consumer<ExecutionData> onExecutionOpenedFunc;
        private final BiConsumer<ExecutionData, ExecutionData> onExecutionChangedFunc;
        private final Consumer<ExecutionData> onExecutionClosedFunc;

        public FunctionalExecutionStateListener(Consumer<ExecutionData> onExecutionOpenedFunc,
                                                BiConsumer<ExecutionData, ExecutionData> onExecutionChangedFunc,
                                                Consumer<ExecutionData> onExecutionClosedFunc) {
            this.onExecutionOpenedFunc = onExecutionOpenedFunc;
            this.onExecutionChangedFunc = onExecutionChangedFunc;
            this.onExecutionClosedFunc = onExecutionClosedFunc;
        }

        @Override
        public void onExecutionOpened(ExecutionData executionData) {
            // Anything the function throws reaches the caller of the listener unchanged.
            onExecutionOpenedFunc.accept(executionData);
        }

        @Override
        public void onExecutionChanged(ExecutionData oldExecutionData, ExecutionData newExecutionData) {
            onExecutionChangedFunc.accept(oldExecutionData, newExecutionData);
        }

        @Override
        public void onExecutionClosed(ExecutionData currentExecutionData) {
            onExecutionClosedFunc.accept(currentExecutionData);
        }
    }
}
