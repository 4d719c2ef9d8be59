package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class ClassVisitorHelper {
    public static char DOT = '.';
    public static char SLASH = '/';

    public static boolean isClassGeneratedByJavaAssist(String className) {
        // Matches class names containing the Javassist proxy markers.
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
        // Lambda bodies are compiled as synthetic methods named lambda$..., so they are kept
        // despite the synthetic flag. All abstract methods and all Javassist classes are skipped.
        return (isSyntheticMethod(methodAccess) && !isLambdaMethod(methodName)) // do not instrument synthetic methods, except for lambda methods
                || isAbstractMethod(methodAccess)
                || isClassGeneratedByJavaAssist(className);
    }

    // e.g. convert "org/eclipse/core/runtime/Assert" to "org.eclipse.core.runtime.Assert"
    public static String slashToDot(String slashedClassName) {
        return slashedClassName.replace(SLASH, DOT);
    }

    public static String dotToSlash(String dotClassName) {
        return dotClassName.replace(DOT, SLASH);
    }

    /**
     * Resolve the package name of the class represented by the given binary name.
     * @param slashedClassName Binary class name.
     * @return Resolved {@link #SLASH} separated package.
     */
    public static String resolveBinaryPackageName(String slashedClassName) {
        // Null or empty input gives "" rather than an exception.
        if(StringUtils.isNullOrEmpty(slashedClassName)) {
            return "";
        }

        String packageName = "";
        int simpleClassNameIndex = slashedClassName.lastIndexOf(SLASH);

        // A name without a slash is in the default package, so the result is "". For example
        // "a/b/C" gives "a/b".
        if(simpleClassNameIndex != -1){
            packageName = slashedClassName.substring(0, simpleClassNameIndex);
        }

        return packageName;
    }

    /**
     * Resolve the simple name of the class represented by the given dot separated class name.
     * @param dotClassName dot separated class name.
     * @return Resolved simple class name.
     */
    public static String resolveClassSimpleName(String dotClassName) {
        if(StringUtils.isNullOrEmpty(dotClassName)) {
            return "";
        }

        // Cuts at the last '.' or '$', whichever comes later, so "a.b.Outer$Inner" gives "Inner".
        // With neither present, -1 + 1 = 0 returns the whole name.
        return dotClassName.substring(Math.max(dotClassName.lastIndexOf(DOT), dotClassName.lastIndexOf('$')) + 1);
    }
}
