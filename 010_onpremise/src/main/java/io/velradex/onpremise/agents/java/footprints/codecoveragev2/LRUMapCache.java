/*
 * Keeps a bounded map whose keys are ordered by recent use: refer and get move a key to the head
 * of a deque, and refer evicts keys from the tail once the deque grows past capacity. Null values
 * are stored as empty Optionals and their keys are tracked separately. Evicted keys collect in a
 * set until a caller drains it.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

public class LRUMapCache<K, V> {
    /**
     * Values are wrapped in Optional because ConcurrentHashMap rejects null values, and
     * Optional.empty marks a key that was referred with null.
     */
    private final ConcurrentMap<K, Optional<V>> map;
    private final Deque<K> deque;

    private volatile int capacity;
    private final Set<K> emptyValueSet = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<K> expiredKeySet = Collections.synchronizedSet(new LinkedHashSet<>());

    public LRUMapCache(int capacity) {
        this.deque = new LinkedBlockingDeque<>();
        this.map = new ConcurrentHashMap<>(capacity);
        this.capacity = capacity;
    }

    public void refer(K key, V value) {
        if (key == null) return;

        Optional<V> optionalV = Optional.ofNullable(value);

        // A value already present is kept and only a missing or empty entry takes the new one:
        // refer(k,"a") then refer(k,"b") leaves "a", while refer(k,null) then refer(k,"b") stores
        // "b".
        map.compute(key, (k, v) -> v != null && v.isPresent() ? v : optionalV);

        updateEmptyValueSet(key, optionalV);
        moveElementToHead(key);

        // evict least recently used keys beyond capacity and remember them as expired
        while (deque.size() > capacity) {
            // With capacity 2, referring a, b and c leaves the deque as c,b,a, so a is removed
            // from the tail, dropped from the map and reported as expired.
            K last = deque.removeLast();
            map.remove(last);
            emptyValueSet.remove(last);
            expiredKeySet.add(last);
        }
    }

    private void updateEmptyValueSet(K key, Optional<V> optionalV) {
        if (optionalV.isPresent())
            emptyValueSet.remove(key);
        else
            emptyValueSet.add(key);
    }

    public V get(K key) {
        if (key == null) return null;

        if (map.containsKey(key))
            moveElementToHead(key);

        // Returns null both for an unknown key and for a key stored with a null value; only a key
        // already in the map is moved to the head.
        return map.getOrDefault(key, Optional.empty()).orElse(null);
    }

    private void moveElementToHead(K key) {
        synchronized (deque) {
            deque.remove(key);
            deque.push(key);
        }
    }

    public Map<K, V> getMap() {
        Map<K, V> hashMap = new HashMap<>();
        map.forEach((k, v) -> hashMap.put(k, v.orElse(null)));
        return hashMap;
    }

    public void setCapacity(int capacity) {
        // A smaller capacity evicts nothing until the next call to refer runs the eviction loop.
        this.capacity = capacity;
    }

    public Set<K> getEmptyValueSet() {
        return new LinkedHashSet<>(emptyValueSet);
    }

    /**
     * Returns the keys evicted since the previous call, in eviction order, and empties the set.
     */
    public Set<K> getExpiredKeySetAndClean() {
        Set<K> result = new LinkedHashSet<>(expiredKeySet);
        expiredKeySet.clear();
        return result;
    }

}
