/*
 * Tests two Lists for equality with DefaultGroovyMethods.equals and returns the result boxed by
 * DefaultTypeTransformation.box rather than as a primitive boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$182 extends GeneratedMetaMethod {
    public dgm$182(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // Both sides are cast to List, so the List overload of equals is chosen at compile time
        // regardless of the runtime list class.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((List) object, (List) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Compares against the coerced argument.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((List) object, (List) argsToCoerce[0]));
    }
}
