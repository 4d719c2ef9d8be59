/*
 * Builds a class loader over a list of path strings by turning each one into a file URL before the
 * URLClassLoader superclass gets them. Class lookups go to the given parent first, as
 * URLClassLoader does by default.
 */
package io.velradex.bytecode;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.List;

public class CustomClassPathLoader extends URLClassLoader {



    static final String COULD_NOT_CREATE_URL_MESSAGE = "Couldn't turn '%s' into a URL";
    public CustomClassPathLoader(List<String> classPath, ClassLoader parent) {
        super(classPathToUrls(classPath), parent);
    }

    /**
     * List order is kept, and that is the order in which the URLs are searched. Relative paths
     * become absolute through toUri, which resolves them against the working directory.
     */
    private static URL[] classPathToUrls(List<String> classPath) {
        int pathsCount = classPath.size();
        URL[] result = new URL[pathsCount];
        for (int i = 0; i < pathsCount; i++) {
            try {
                result[i] = Paths.get(classPath.get(i)).toUri().toURL();
            }
            catch (Exception e) {
                throw new CouldNotCreateUrl(String.format(COULD_NOT_CREATE_URL_MESSAGE, classPath.get(i)), e);
            }
        }
        return result;
    }
    
    public static class CouldNotCreateUrl extends RuntimeException {
        public CouldNotCreateUrl(String message, Exception cause) {
            super(message, cause);
        }
    }
}
