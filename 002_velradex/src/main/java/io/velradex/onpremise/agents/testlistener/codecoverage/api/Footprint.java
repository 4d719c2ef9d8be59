/*
 * Lombok @Data holder for one method's hits in a footprints chunk: name, unique id, hash, file,
 * hit count, hit-time-to-thread-id list and test name.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.HitTimeToThreadId;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The hits of one method in a footprints chunk.
 */
@Data
@NoArgsConstructor
public class Footprint {
    private String name;
    private String uniqueId;
    private String hash;
    private String fileName;
    private int hits;
    private List<HitTimeToThreadId> hitTimeToThreadIds;
    private String testName;

    /**
     * A static factory that fills all seven fields in one call; the list reference is stored as
     * given.
     */
    public static Footprint create(String name, String uniqueId, String hash, String fileName, int hits,
                                   List<HitTimeToThreadId> hitTimeToThreadIds, String testName) {
        Footprint footprint = new Footprint();
        footprint.name = name;
        footprint.uniqueId = uniqueId;
        footprint.hash = hash;
        footprint.fileName = fileName;
        footprint.hits = hits;
        footprint.hitTimeToThreadIds = hitTimeToThreadIds;
        footprint.testName = testName;
        return footprint;
    }
}
