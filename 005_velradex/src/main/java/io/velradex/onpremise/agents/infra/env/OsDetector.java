/*
 * Reports whether the JVM runs on Windows, judged from os.name; an unset property counts as not
 * Windows.
 */
package io.velradex.onpremise.agents.infra.env;

public final class OsDetector {

    private OsDetector() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
