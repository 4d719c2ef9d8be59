package io.velradex.onpremise.agents.buildscanner.utils;

import java.util.Locale;

/**
 * What kind of file the scanner looks at, by its name.
 */
public final class FilesScannerUtils {

    /**
     * A jar, war or ear archive.
     */
    public static boolean isJavaArchive(String fileName) {
        // Locale.ROOT keeps the lower-casing the same under any default locale, e.g. "APP.JAR"
        // matches.
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".jar") || name.endsWith(".war") || name.endsWith(".ear");
    }

    public static boolean isJarArchive(String fileName) {
        return fileName.toLowerCase(Locale.ROOT).endsWith(".jar");
    }

    private FilesScannerUtils() {
    }
}
