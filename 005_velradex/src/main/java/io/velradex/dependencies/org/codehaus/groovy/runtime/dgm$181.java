/*
 * Compares a List receiver with an Object array argument via DefaultGroovyMethods.equals and
 * returns the boolean boxed by DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$181 extends GeneratedMetaMethod {
    public dgm$181(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The argument order is fixed, with the List as receiver and the array second; swapped
        // types fail the casts with ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((List) object, (Object[]) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coerces before casting, then compares against the coerced array.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((List) object, (Object[]) argsToCoerce[0]));
    }
}
