package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.onpremise.agents.commons.ISizable;
import lombok.Data;

import java.util.ArrayList;

/**
 * The footprints one test left in each app, queued until they are sent; its size (the apps'
 * estimated sizes) decides how items are chunked.
 */
@Data
public class FootprintsItem implements ISizable {
    private String executionId;
    private String testName;
    /**
     * Set in epoch milliseconds when the item is created, not when it is sent.
     */
    private long localTime = System.currentTimeMillis();
    private ArrayList<AppData> apps = new ArrayList<>();

    @JsonIgnore
    @Override
    public int getSize() {
        int size = 0;
        // A null app list counts as size 0, as does an empty one.
        if (apps != null) {
            for (AppData app : apps) {
                size += app.getEstimatedSize();
            }
        }
        return size;
    }
}
