package io.velradex.onpremise.agents.commons;

import lombok.Generated;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SlCollections {

    @SafeVarargs
    private static <C extends Collection<T>, T>  C fillCollection(C collection, T...elements) {
        for (T element: elements) collection.add(element);
        return collection;
    }

    @SafeVarargs
    public static <T> List<T> newArrayList(T... elements) {
        return fillCollection(new ArrayList<T>(elements.length), elements);
    }

    @SafeVarargs
    public static <T> Set<T> newHashSet(T... elements) {
        return fillCollection(new HashSet<T>(elements.length), elements);
    }

    @SafeVarargs
    public static <T> Set<T> unmodifiableSet(T... elements) {
        return Collections.unmodifiableSet(newHashSet(elements));
    }

    @SafeVarargs
    public static <T> List<T> unmodifiableList(T... elements) {
        return Collections.unmodifiableList(newArrayList(elements));
    }

    public static <T> List<T> unmodifiableList(List<T> elements) {
        return Collections.unmodifiableList(new ArrayList<>(elements));
    }

    public static <KEY, VALUE> Map<KEY, VALUE> newHashMap() {
        return new HashMap<>();
    }

    public static <KEY, VALUE> Map<KEY, VALUE> newHashMap(KEY key, VALUE value) {
        Map<KEY, VALUE> hashMap = newHashMap();
        hashMap.put(key, value);
        return hashMap;
    }

    @SafeVarargs
    public static <KEY, VALUE> Map<KEY, VALUE> unmodifiableHashMap(Map.Entry<KEY, VALUE>... entries) {
        HashMap<KEY, VALUE> hashMap = new HashMap<>();
        for (Map.Entry<KEY, VALUE> entry : entries) {
            hashMap.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(hashMap);
    }

    @Generated
    private SlCollections() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
