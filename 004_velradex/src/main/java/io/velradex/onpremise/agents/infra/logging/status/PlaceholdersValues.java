/*
 * Fluent builder that collects placeholder values keyed by PlaceholdersKey into a mutable HashMap,
 * which the Lombok getter exposes directly.
 */
package io.velradex.onpremise.agents.infra.logging.status;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class PlaceholdersValues {

    @Getter
    Map<PlaceholdersKey, String> map = new HashMap<>();

    public static PlaceholdersValues create() {
        return new PlaceholdersValues();
    }

    /**
     * A repeated key replaces the earlier value. Returns this so that calls can be chained.
     */
    public PlaceholdersValues with(PlaceholdersKey placeholderKey,String value) {
        this.map.put(placeholderKey, value);
        return this;
    }

    /**
     * Entries in the given map overwrite entries already present for the same keys.
     */
    public PlaceholdersValues withAll(Map<PlaceholdersKey, String> map) {
        this.map.putAll(map);
        return this;
    }


}
