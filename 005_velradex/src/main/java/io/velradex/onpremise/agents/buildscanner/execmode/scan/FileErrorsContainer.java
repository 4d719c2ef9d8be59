package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the files (or classes) that failed during a scan, to report them once at its end.
 */
public class FileErrorsContainer {

    private final List<String> errors = new ArrayList<>();

    public void addFileError(String fileName, Throwable error) {
        // The error goes in through its toString, so its type and message are both kept.
        errors.add(String.format("'%s': %s", fileName, error));
    }

    public void addFileError(String className, String sourceFile, Throwable error) {
        errors.add(String.format("'%s' (source '%s'): %s", className, sourceFile, error));
    }

    /**
     * Reports the collected failures, if any, as one warning event.
     */
    public void notifyErrors(String prefix) {
        if (!errors.isEmpty()) {
            // The message is prefix, count, then the list, e.g. "Failed: 2 ['a': ..., 'b': ...]";
            // the prefix brings its own trailing space.
            AgentLifeCycle.notifyWarningMsg(prefix + errors.size() + " " + errors);
        }
    }
}
