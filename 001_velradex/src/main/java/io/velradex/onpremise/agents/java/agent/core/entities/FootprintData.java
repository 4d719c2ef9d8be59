package io.velradex.onpremise.agents.java.agent.core.entities;

import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.HitTimeToThreadId;
import lombok.Data;

import java.util.ArrayList;

/**
 * The footprints of one method in one test: how often it ran, when and on which thread, and its
 * branches.
 */
@Data
public class FootprintData {
    private String name;
    private String uniqueId;
    private String hash;
    private String fileName;
    private int hits;
    private ArrayList<HitTimeToThreadId> hitTimeToThreadIds;
    private ArrayList<Integer> branches;

    /**
     * The lists are stored as given, not copied, so later changes to them show in this footprint.
     */
    public static FootprintData create(String name, String uniqueId, String hash, String fileName, int hits,
                                       ArrayList<HitTimeToThreadId> hitTimeToThreadIds, ArrayList<Integer> branches) {
        FootprintData footprintData = new FootprintData();
        footprintData.setName(name);
        footprintData.setUniqueId(uniqueId);
        footprintData.setHash(hash);
        footprintData.setFileName(fileName);
        footprintData.setHits(hits);
        footprintData.setHitTimeToThreadIds(hitTimeToThreadIds);
        footprintData.setBranches(branches);
        return footprintData;
    }
}
