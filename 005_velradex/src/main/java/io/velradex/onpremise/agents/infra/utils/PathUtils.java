package io.velradex.onpremise.agents.infra.utils;

import java.io.File;

public final class PathUtils {

    private PathUtils() {
    }

    /** Joins the parts with the system's separator, one separator between two parts. */
    public static String join(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped, so the separator checks below never see an empty
            // string.
            if (part == null || part.isEmpty()) {
                continue;
            }
            // join("a", "b") gives a + separator + b; join("a/", "b") gives "a/b"; join("a/",
            // "/b") gives "a//b", since each side is checked only for a separator of its own.
            if (path.length() > 0 && !endsWithSeparator(path) && !startsWithSeparator(part)) {
                path.append(File.separator);
            }
            path.append(part);
        }
        return path.toString();
    }

    public static String toUnixSeparator(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    public static String toSystemSeparator(String path) {
        // Both kinds of separator become the current system's one.
        return path == null ? null : path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }

    /** A Windows path such as C:\a\b as C:/a/b, which Java and the JVM argument line accept on Windows. */
    public static String toWindowsPathWithUnixSeparator(String path) {
        // Only swaps backslashes; the drive letter is kept.
        return toUnixSeparator(path);
    }

    private static boolean endsWithSeparator(CharSequence path) {
        char last = path.charAt(path.length() - 1);
        return last == '/' || last == '\\';
    }

    private static boolean startsWithSeparator(String part) {
        return part.charAt(0) == '/' || part.charAt(0) == '\\';
    }
}
