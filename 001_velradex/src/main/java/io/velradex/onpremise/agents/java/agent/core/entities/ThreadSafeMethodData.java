/*
 * Tracks one method's identity and how often it has been hit. Hits are counted in an
 * AtomicInteger, so concurrent calls to incrementHitCount each add exactly one. Only the counter
 * uses atomic updates; the identity fields are ordinary and can be changed through their setters.
 * toFootprintData copies the hash, the name and the current hit count into a FootprintData for
 * reporting.
 */
package io.velradex.onpremise.agents.java.agent.core.entities;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadSafeMethodData {
    /**
     * Computed once in the constructor as twice the combined length of hash and name. For example,
     * a 32-character hash and an 18-character name give (32+18)*2 = 100. The value is not
     * recomputed when uniqueId, fileName or originalMethodName change.
     */
    private int estimatedSize;
    private String hash;
    private String name;
    private String uniqueId;
    private String originalMethodName;
    private String fileName;
    private AtomicInteger hitCount = new AtomicInteger();
    private ArrayList<Integer> branches;


    /**
     * Leaves uniqueId and fileName null; both can be set later through their setters.
     */
    public ThreadSafeMethodData(String hash, String name) {
        this(hash, name, null, null);
    }

    public ThreadSafeMethodData(String hash, String name, String uniqueId, String fileName) {
        this.hash = hash;
        this.name = name;
        this.uniqueId = uniqueId;
        this.fileName = fileName;
        branches = new ArrayList<>();
        // hash and name must be non-null, because calling length() on null throws a
        // NullPointerException here.
        estimatedSize = (hash.length() + name.length()) * 2;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public int getEstimatedSize() { return estimatedSize; }

    /**
     * Reads the counter's current value, which may already be stale by the time the caller uses
     * it.
     */
    public int getHitCount() {
        return hitCount.intValue();
    }

    public void incrementHitCount() {
        hitCount.incrementAndGet();
    }

    @Override
    public String toString() {
        String result = String.format("Method '%s' was called '%d' time(s).", name, getHitCount());
        return result;
    }

    /**
     * The hit count is read once, so hits that arrive after this call are missing from the
     * returned snapshot. uniqueId, fileName and branches are not copied.
     */
    public FootprintData toFootprintData() {
        FootprintData footprintData = new FootprintData();
        footprintData.setHash(hash);
        footprintData.setName(name);
        footprintData.setHits(getHitCount());
        return footprintData;
    }

    public String getOriginalMethodName() {
        return originalMethodName;
    }

    public void setOriginalMethodName(String originalMethodName) {
        this.originalMethodName = originalMethodName;
    }

    public ArrayList<Integer> getBranches() {
        return branches;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
