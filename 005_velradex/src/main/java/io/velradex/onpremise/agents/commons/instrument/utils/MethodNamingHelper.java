/*
 * Tests and trims JVM method names. It finds constructors and static initializers by their
 * bytecode names and lambda bodies by their prefix, and it builds a readable name from a method
 * descriptor.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;

/**
 * The names of a method and, from MethodNamingUtils, its ids.
 */
public class MethodNamingHelper extends MethodNamingUtils {

    private static final String CTOR_NAME = "<init>";
    private static final String STATIC_CTOR_NAME = "<clinit>";
    private static final String LAMBDA_PREFIX = "lambda$";

    public static boolean isCtor(String methodName) {
        return CTOR_NAME.equals(methodName);
    }

    public static boolean isCtorOrStaticCtor(String methodName) {
        return isCtor(methodName) || STATIC_CTOR_NAME.equals(methodName);
    }

    public static boolean isLambdaExpression(String methodName) {
        // A null name gives false here rather than an exception.
        return methodName != null && methodName.startsWith(LAMBDA_PREFIX);
    }

    /**
     * "lambda$run$3" gives "lambda$run": the index javac appends.
     */
    public static String removeLambdaIndex(String methodName) {
        int index = methodName.lastIndexOf('$');
        // The name stays whole when its last '$' is the prefix's own. For example, in "lambda$run"
        // the last '$' is at 6, which is below the prefix length 7.
        if (!isLambdaExpression(methodName) || index < LAMBDA_PREFIX.length()) {
            return methodName;
        }
        return methodName.substring(0, index);
    }

    /**
     * The name with the argument types, e.g. "save(java.lang.String, int)".
     */
    public static String buildDisplayNameForBuildMapping(MethodSignature mSig) {
        StringBuilder displayName = new StringBuilder(mSig.getName()).append('(');
        // ASM decodes the argument types from the descriptor, e.g. "(Ljava/lang/String;I)V" gives
        // java.lang.String and int. The return type is left out.
        Type[] argumentTypes = Type.getArgumentTypes(mSig.getDescriptor());
        for (int i = 0; i < argumentTypes.length; i++) {
            displayName.append(i == 0 ? "" : ", ").append(argumentTypes[i].getClassName());
        }
        return displayName.append(')').toString();
    }
}
