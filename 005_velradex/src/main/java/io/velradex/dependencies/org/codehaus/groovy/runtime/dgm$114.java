/*
 * Counts a value in a long array through a meta method: the receiver is cast to long[] and the
 * single argument is passed on as an Object to DefaultGroovyMethods.count, either directly from
 * invoke or after coercion in doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link DefaultGroovyMethods#count(long[], Object)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$114 extends GeneratedMetaMethod {

    /**
     * Passes the name, declaring class, return type and parameter classes straight to the
     * superclass, which keeps them for use by its inherited methods.
     */
    public dgm$114(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                          final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        // The Object cast on the argument does not change the value, so only the long[] cast on
        // the target can fail with ClassCastException.
        return DefaultGroovyMethods.count(
                (long[]) target, (Object) parameters[0]
        );
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        // The parameter is reassigned to the coerced array, so the element read on the next line
        // is the coerced value, not the raw one.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.count((long[])object, (Object) argumentArray[0]);
    }
}
