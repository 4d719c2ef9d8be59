/*
 * Exposes sort for a SortedSet receiver as a meta method. invoke and doMethodInvoke make the same
 * single delegate call, and both ignore their arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$574 extends GeneratedMetaMethod {

    public dgm$574(final String name, final CachedClass declaringClass, final Class returnType, final 
Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((SortedSet) object);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // The return value is dropped because the delegate takes only the receiver. A receiver
        // that is not a SortedSet throws ClassCastException at the cast.
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((SortedSet) object);
    }

}
