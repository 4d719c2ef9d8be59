/*
 * Forwards takeWhile on a GString receiver, with a Closure, to the GString overload of
 * StringGroovyMethods.takeWhile. The closure comes from index 0. The result is returned as it is.
 * doMethodInvoke coerces the argument array before making the same call as invoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link StringGroovyMethods#takeWhile(io.velradex.dependencies.groovy.lang.GString, io.velradex.dependencies.groovy.lang.Closure)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1155 extends GeneratedMetaMethod {

    public dgm$1155(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                            final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver cast is to GString, so a String or StringBuilder receiver raises
     * ClassCastException here; those receivers are served by the CharSequence overload.
     */
    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        return StringGroovyMethods.takeWhile(
                        (io.velradex.dependencies.groovy.lang.GString) target,
                        (io.velradex.dependencies.groovy.lang.Closure) parameters[0]
                );
    }

    /**
     * Coercion happens first, so the closure cast reads the converted argument at index 0.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.takeWhile((io.velradex.dependencies.groovy.lang.GString)object,
                (io.velradex.dependencies.groovy.lang.Closure)argumentArray[0]
        );
    }
}
