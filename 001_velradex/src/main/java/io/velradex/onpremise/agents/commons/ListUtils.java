package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.functions.SingleFunction;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    private ListUtils() {
    }

    /**
     * The items for which the predicate answers true, in their order.
     */
    public static <T> List<T> where(T[] items, SingleFunction<T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            // Boolean.TRUE.equals counts a null answer as false instead of failing on unboxing. An
            // empty array gives an empty list.
            if (Boolean.TRUE.equals(predicate.execute(item))) {
                result.add(item);
            }
        }
        return result;
    }
}
