/*
 * Joins elements or map entries with comma and space, returning the word empty for an empty input;
 * the file-commits formatter reuses the collection joiner over the map's entry set.
 */
package io.velradex.onpremise.agents.buildscanner.scm.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

/**
 * Compact forms of the build scanner's collections for the log: one line, no counters.
 */
@UtilityClass
public class ToStringFormatter {
    private static final String EMPTY = "empty";
    private static final String SEPARATOR = ", ";

    public static <T> String toStringCompact(Collection<T> collection) {
        if (collection.isEmpty()) {
            return EMPTY;
        }
        StringBuilder buf = new StringBuilder();
        for (T entry : collection) {
            // The separator depends on the buffer already holding text, so an element printing as
            // an empty string adds none: ["", "a"] gives "a".
            if (buf.length() > 0) {
                buf.append(SEPARATOR);
            }
            buf.append(entry);
        }
        return buf.toString();
    }

    public static class MetaDataFormatter {
        public static String toStringMetaDataCompact(Map<String, Object> metaData) {
            if (metaData.isEmpty()) {
                return EMPTY;
            }
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, Object> entry : metaData.entrySet()) {
                if (buf.length() > 0) {
                    buf.append(SEPARATOR);
                }
                // A null value prints as "null".
                buf.append(entry.getKey()).append('=').append(entry.getValue());
            }
            return buf.toString();
        }
    }

    public static class FileCommitsFormatter {
        public static String toStringFileCommits(Map<String, List<Integer>> file2Commits) {
            // For the JDK's map types each entry prints as key=value, for example "A.java=[1, 2]".
            return toStringCompact(file2Commits.entrySet());
        }
    }
}
