/*
 * Bridges DefaultGroovyMethods.eachWithIndex for an Iterator receiver into the GeneratedMetaMethod
 * calling form, taking the Closure from the first argument slot.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$174 extends GeneratedMetaMethod {
    public dgm$174(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // A receiver that is not an Iterator throws ClassCastException before eachWithIndex is
        // reached.
        return DefaultGroovyMethods.eachWithIndex((Iterator) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Only the coerced array is read after this point; the caller's array is not consulted
        // again.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex((Iterator) object, (Closure) argsToCoerce[0]);
    }
}
