/*
 * Holds one coverage collection scope: a MethodHitsCollectorV2 that gathers hit methods, the time
 * Interval being covered, the execution and test it belongs to, and the sets of thread and span
 * ids currently tied to it. Lombok makes the fields fixed once built, but the collector, the
 * interval and the two id sets still change as work joins and leaves.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;
import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.Value;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static java.util.UUID.randomUUID;

@Builder(toBuilder = true)
@Value
public class CodeCoverageContext {

    /**
     * A build without an explicit uuid gets a new random one, while toBuilder copies carry over
     * the existing value.
     */
    @Builder.Default UUID uuid = randomUUID();
    String tag;
    MethodHitsCollectorV2 methodHitsCollectorV2;
    String executionId;
    String testName;
    boolean initFootprints;
    Interval collectionInterval;

    /**
     * Synchronized sets let several threads register and drop ids at once; because they are sets,
     * an id added twice is gone after a single remove.
     */
    @Getter(AccessLevel.PRIVATE)
    private final Set<Long> threadIds          = Collections.synchronizedSet(new HashSet<>());
    @Getter(AccessLevel.PRIVATE)
    private final Set<String> spanIds          = Collections.synchronizedSet(new HashSet<>());

    public MethodsHits getMethodsHits() {
        return methodHitsCollectorV2.getMethodsHits();
    }

    public void endCollection(long endOffset) {
        collectionInterval.end(endOffset);
    }

    public void addThreadId(long threadId) {
        threadIds.add(threadId);
    }

    public void removeThreadId(long threadId) {
        threadIds.remove(threadId);
    }

    public boolean hasRelatedThreads() {
        return !threadIds.isEmpty();
    }

    public void addSpanId(String spanId) {
        spanIds.add(spanId);
    }

    public void removeSpanId(String spanId) {
        spanIds.remove(spanId);
    }

    public boolean hasRelatedSpans() {
        return !spanIds.isEmpty();
    }
}
