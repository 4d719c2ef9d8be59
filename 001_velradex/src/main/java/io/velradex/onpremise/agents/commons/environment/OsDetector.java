package io.velradex.onpremise.agents.commons.environment;

public class OsDetector {

    private OsDetector() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
