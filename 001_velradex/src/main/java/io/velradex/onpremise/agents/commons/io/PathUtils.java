package io.velradex.onpremise.agents.commons.io;

import java.io.File;

public class PathUtils {

    private PathUtils() {
    }

    /**
     * Joins the parts with the platform's separator, e.g. join("a", "lib", "x.jar") = "a/lib/x.jar".
     */
    public static String join(String first, String... more) {
        File file = new File(first);
        for (String part : more) {
            file = new File(file, part);
        }
        return file.getPath();
    }

    public static String toUnixSeparator(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    /**
     * For a path written into a Windows script by an installer running elsewhere: "/C:/a/b" gives
     * "C:/a/b".
     */
    public static String toWindowsPathWithUnixSeparator(String path) {
        String unixPath = toUnixSeparator(path);
        if (unixPath != null && unixPath.matches("^/[A-Za-z]:/.*")) {
            unixPath = unixPath.substring(1);
        }
        return unixPath;
    }
}
