/*
 * Exposes the Iterator sort overload that orders by a Closure as a meta-method. The receiver is
 * cast to Iterator and the first argument to Closure before the call is delegated.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$563 extends GeneratedMetaMethod {

    public dgm$563(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    /**
     * Raw arguments are cast with no coercion. An empty array raises
     * ArrayIndexOutOfBoundsException, and a first argument that is not a Closure raises
     * ClassCastException.
     */
    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Iterator) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Iterator) object, (Closure) arguments[0]);
    }

}
