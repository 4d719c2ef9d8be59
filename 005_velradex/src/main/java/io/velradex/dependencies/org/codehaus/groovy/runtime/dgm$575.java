/*
 * Routes split with a Closure argument to DefaultGroovyMethods.split. The receiver is passed
 * without a cast, so any object is accepted, and invoke skips the coercion that doMethodInvoke
 * performs.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$575 extends GeneratedMetaMethod {

    public dgm$575(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // Reads exactly one argument, at index 0. An empty array throws
        // ArrayIndexOutOfBoundsException, and a value that is not a Closure throws
        // ClassCastException.
        return DefaultGroovyMethods.split(object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // Coercion runs first and its result replaces the array, so the Closure cast reads the
        // converted value.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.split(object, (Closure) arguments[0]);
    }

}
