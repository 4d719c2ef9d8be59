package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * Describes a class loader for the log: its class and identity, or the bootstrap loader for null.
 */
public class ClassLoaderPrinter {

    public static String toString(ClassLoader classLoader) {
        if (classLoader == null) {
            return "class loader: bootstrap";
        }
        // The identity hash, not hashCode or toString, so nothing the loader overrides is called.
        return "class loader: " + classLoader.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(classLoader));
    }
}
