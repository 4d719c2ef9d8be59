/*
 * Dispatches to the List overload of DefaultGroovyMethods.eachWithIndex, with the receiver cast to
 * List and the Closure taken from arguments[0].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$175 extends GeneratedMetaMethod {
    /**
     * Has no fields; name, declaring class, return type and parameter types go straight to the
     * superclass.
     */
    public dgm$175(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.eachWithIndex((List) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coerces first, then casts slot zero of the coerced array.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex((List) object, (Closure) argsToCoerce[0]);
    }
}
