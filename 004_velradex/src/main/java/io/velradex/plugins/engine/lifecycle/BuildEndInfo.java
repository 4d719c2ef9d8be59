package io.velradex.plugins.engine.lifecycle;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The outcome of the whole build, sent with the build end event.
 */
@Data
@AllArgsConstructor
public class BuildEndInfo {
    private boolean success;
    /**
     * In milliseconds, from the request's start time to the session end.
     */
    private long buildDurationMSec;
    /**
     * This is null when the build succeeded.
     */
    private String failureReason;
}
