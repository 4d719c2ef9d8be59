/*
 * Bounded least-recently-used cache. A deque records key order with the most recently touched key
 * at the head. A concurrent map holds values wrapped in Optional so that null values can be
 * stored, since ConcurrentHashMap rejects nulls. refer inserts or updates and then evicts from the
 * tail; get only reorders keys that are already present.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

public class LRUMapCache<K, V> {

    private final Deque<K> deque;
    private final ConcurrentMap<K, Optional<V>> map;
    private volatile int capacity;

    public LRUMapCache(int capacity) {
        deque = new LinkedBlockingDeque<>();
        map = new ConcurrentHashMap<>(capacity);
        this.capacity = capacity;
    }

    public void refer(K key, V value) {
        if (key == null) {
            return;
        }
        Optional<V> optionalValue = Optional.ofNullable(value);
        // The latest present value wins and replaces the stored one; an empty value never
        // overwrites a present entry.
        map.compute(key, (k, v) -> (!optionalValue.isPresent() && v != null && v.isPresent()) ? v : optionalValue);
        moveElementToHead(key);
        // Evicts the least recent keys until the size is within capacity. For example, with
        // capacity 2, referring a, b and then c leaves c and b, and drops a from both structures.
        while (deque.size() > capacity) {
            K last = deque.removeLast();
            map.remove(last);
        }
    }

    public V get(K key) {
        if (key == null) {
            return null;
        }
        if (map.containsKey(key)) {
            moveElementToHead(key);
        }
        // Returns null both for an absent key and for a key stored with a null value.
        return map.getOrDefault(key, Optional.empty()).orElse(null);
    }

    private void moveElementToHead(K key) {

        // Removing first keeps each key in the deque only once. The removal scans the deque, so it
        // takes time linear in the cache size.
        deque.remove(key);
        deque.push(key);
    }

    public Map<K, V> getMap() {
        Map<K, V> hashMap = new HashMap<>();
        // The copy turns empty Optionals back into null values.
        map.forEach((k, v) -> hashMap.put(k, v.orElse(null)));
        return hashMap;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
