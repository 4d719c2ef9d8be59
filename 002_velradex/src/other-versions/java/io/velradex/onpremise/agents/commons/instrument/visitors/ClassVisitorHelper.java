/*
 * Static helpers for ASM visitors: access-flag tests, name tests used to decide which methods to
 * instrument, and conversion between slash-separated internal names and dotted class names.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;

public final class ClassVisitorHelper {
    private static char DOT = '.';
    private static char SLASH = '/';

    /**
     * Returns true if the class name looks like a Javassist generated class.
     */
    public static boolean isClassGeneratedByJavaAssist(String className) {
        return className.contains("_$$_jvst") || className.contains("_javassist_");
    }

    public static boolean isLambdaMethod(String methodName) {
        return methodName.startsWith("lambda$");
    }

    public static boolean isSyntheticMethod(int methodAccess) {
        return (methodAccess & Opcodes.ACC_SYNTHETIC) != 0;
    }

    public static boolean isAbstractMethod(int methodAccess) {
        return (methodAccess & Opcodes.ACC_ABSTRACT) != 0;
    }

    public static boolean skipMethodInstrumentation(String className, int methodAccess, String methodName) {
        // Reads as (synthetic and not lambda) or abstract or a Javassist-looking class name; any
        // one of these skips the method.
        return isSyntheticMethod(methodAccess) && !isLambdaMethod(methodName) ||
                isAbstractMethod(methodAccess)
                || isClassGeneratedByJavaAssist(className);
    }

    public static String slashToDot(String slashedClassName) {
        // For example "java/util/Map" becomes "java.util.Map"; dotToSlash reverses it.
        return slashedClassName.replace(SLASH,DOT);
    }

    public static String dotToSlash(String dotClassName) {
        return dotClassName.replace(DOT,SLASH);
    }

    private ClassVisitorHelper() {
        // Thrown even from reflective calls, so the class only serves its static methods.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
