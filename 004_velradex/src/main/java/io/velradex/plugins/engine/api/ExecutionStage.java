/*
 * Stage of plugin initialisation; resolveInitState maps a success flag to initOk or initFailed,
 * whatever the current stage.
 */
package io.velradex.plugins.engine.api;

public enum ExecutionStage {
    init, initOk, initFailed;

    ExecutionStage resolveInitState(boolean success) {
        return success ? initOk : initFailed;
    }
}
