/*
 * Lets an object array answer count with a Closure by forwarding to DefaultGroovyMethods.count.
 * The receiver is cast to Object[] and the closure is read from index 0. The result is returned
 * without a boxing step. doMethodInvoke coerces the arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link DefaultGroovyMethods#count(Object[], Closure)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$115 extends GeneratedMetaMethod {

    public dgm$115(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                             final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The cast needs an array of references. A primitive array such as int[] is not an Object[]
     * and fails with ClassCastException, while String[] passes.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return DefaultGroovyMethods.count(
                (Object[]) target, (io.velradex.dependencies.groovy.lang.Closure) parameters[0]
                );
    }

    /**
     * Coercion runs before the closure at index 0 is cast.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.count((Object[])object, (io.velradex.dependencies.groovy.lang.Closure)
                argumentArray[0]);
    }
}
