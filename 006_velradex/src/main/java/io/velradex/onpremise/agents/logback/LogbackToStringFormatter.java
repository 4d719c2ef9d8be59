/*
 * Wraps ToStringFormatter so collections and maps are rendered only when LogbackConfigurator
 * reports the given level enabled. Otherwise each method returns an empty string without
 * formatting anything.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;

import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LogbackToStringFormatter {

    public static <T> String toString(Level level, Collection<T> collection) {

        String result = "";
        if (LogbackConfigurator.isLogEnable(level)) {
            result = ToStringFormatter.toString(collection);
        }

        return result;
    }

    public static <T> String toString(Level level, Collection<T> collection, int printMaxEntries) {

        String result = "";
        if (LogbackConfigurator.isLogEnable(level)) {
            result = ToStringFormatter.toString(collection, printMaxEntries);
        }

        return result;
    }


    public static <K, V> String toString(Level level, Map<K, V> map) {

        String result = "";
        if (LogbackConfigurator.isLogEnable(level)) {
            result = ToStringFormatter.toString(map);
        }

        return result;
    }

    /**
     * JsonLogger passes the 1-based index of a chunk's first entry here, e.g. 101 for the second
     * chunk of 100.
     */
    public static <T> String toStringAsJson(Level level, List<T> collection, int firstCtr) {
        String result = "";
        if (LogbackConfigurator.isLogEnable(level)) {
            result = ToStringFormatter.toString(collection,firstCtr);
        }

        return result;
    }
}
