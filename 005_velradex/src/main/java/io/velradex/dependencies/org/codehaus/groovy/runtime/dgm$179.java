/*
 * Compares two int arrays with DefaultGroovyMethods.equals and boxes the primitive boolean result
 * with DefaultTypeTransformation.box, so callers receive an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$179 extends GeneratedMetaMethod {
    public dgm$179(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The receiver and arguments[0] must both be int arrays; an Integer[] or long[] fails the
        // cast with ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((int[]) object, (int[]) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Same comparison, made on the coerced argument.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((int[]) object, (int[]) argsToCoerce[0]));
    }
}
