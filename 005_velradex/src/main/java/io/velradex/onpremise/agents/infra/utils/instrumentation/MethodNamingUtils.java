package io.velradex.onpremise.agents.infra.utils.instrumentation;

/**
 * The ids of a method as the build map and the footprints both give them, so the two meet on the
 * server.
 */
public class MethodNamingUtils {

    /**
     * The method within its class: "a.b.C.method(I)V". The access flags don't enter it.
     */
    public static String getElementId(int access, String classAndMethodName, String desc) {
        return classAndMethodName + desc;
    }

    /**
     * The element id with the access flags and the declared exceptions, e.g. "1|a.b.C.m(I)V|[]".
     */
    public static String createMethodUniqueId(int access, String elementId, String desc, String exceptions) {
        // Access 9 (public static) gives "9|a.b.C.m(I)V|[]". A change of flags or exceptions
        // yields a new id.
        return access + "|" + elementId + "|" + exceptions;
    }
}
