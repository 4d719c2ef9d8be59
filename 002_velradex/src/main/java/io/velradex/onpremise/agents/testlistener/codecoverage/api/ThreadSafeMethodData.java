package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An instrumented method as registered with the code coverage manager; immutable, so it can be
 * read from every thread.
 */
@Getter
@AllArgsConstructor
public final class ThreadSafeMethodData {
    private final String hash;
    private final String name;
    private final String uniqueId;
    private final String fileName;

    /**
     * Estimate only: two bytes per char of the strings it carries.
     */
    public int getEstimatedSize() {
        return 2 * (length(hash) + length(name) + length(uniqueId) + length(fileName));
    }

    private static int length(String value) {
        return value == null ? 0 : value.length();
    }
}
