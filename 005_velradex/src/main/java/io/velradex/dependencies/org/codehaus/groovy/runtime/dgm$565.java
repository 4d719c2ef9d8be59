/*
 * Exposes DefaultGroovyMethods.sort for an Iterable receiver as a meta-method, with no ordering
 * argument. Both entry points cast the receiver and return the result of sort.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$565 extends GeneratedMetaMethod {

    public dgm$565(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is read, and ordering is left wholly to DefaultGroovyMethods.sort. A
     * receiver that is not Iterable raises ClassCastException.
     */
    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Iterable) object);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Iterable) object);
    }
}
