/*
 * Wraps ToStringFormatter so that collections, maps and printer output are rendered only when the
 * given level is enabled in LogFactory. Otherwise an empty string is returned, so a log call whose
 * level is off does not pay for building a large string. Every overload follows the same pattern:
 * check the level, then delegate.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LogLevelToStringFormatter {

    public static <T> String toString(Level level, Collection<T> collection)
    {
        if (LogFactory.isLogEnabled(level))
        {
            return ToStringFormatter.toString(collection);
        }

        return "";
    }

    public static <T> String toString(Level level, Collection<T> collection, int printMaxEntries)
    {
        if (LogFactory.isLogEnabled(level))
        {
            return ToStringFormatter.toString(collection, printMaxEntries);
        }

        return "";
    }

    public static <K,V> String toString(Level level, Map<K,V> map)
    {
        if (LogFactory.isLogEnabled(level))
        {
            return ToStringFormatter.toString(map);
        }

        return "";
    }


    public static <T> String toString(Level level, Printer<T> printer, T value)
    {
        if (LogFactory.isLogEnabled(level))
        {
            return ToStringFormatter.toString(printer, value);
        }

        return "";
    }

    /**
     * JsonLogger calls this with firstCtr set to the 1-based position of the chunk's first entry,
     * and the value is passed unchanged to ToStringFormatter.
     */
    public static <T> String toStringAsJson(Level level, List<T> collection, int firstCtr)
    {
        if (LogFactory.isLogEnabled(level))
        {
            return ToStringFormatter.toString(collection,firstCtr);
        }

        return "";
    }

}
