package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.ftv.scanner.internal.ScanUtils;

import java.io.File;

/**
 * Whether a jar is a known third-party library (by its file name), as the FTV scanner decides.
 */
public final class Known3rdPartyScanUtils {

    /**
     * Keeps only the text after the last File.separator; with no separator lastIndexOf gives -1,
     * so the whole string is used. With '/' as separator, "lib/a.jar" gives "a.jar".
     */
    public static boolean isJarExcludedAsKnown3rdParty(String fileNamePath) {
        return ScanUtils.isKnown3rdParty(fileNamePath.substring(fileNamePath.lastIndexOf(File.separator) + 1));
    }

    /**
     * The jar is named by a url inside its archive, after its last '/'.
     */
    public static boolean isEmbeddedJarExcludedAs3rdParty(String fileNameUrl) {
        // '/' is used on every platform. With no '/' the whole url is checked.
        return ScanUtils.isKnown3rdParty(fileNameUrl.substring(fileNameUrl.lastIndexOf('/') + 1));
    }

    private Known3rdPartyScanUtils() {
    }
}
