/*
 * Binds DefaultGroovyMethods.groupBy for an Object[] receiver and a single Closure to the meta
 * method contract; invoke forwards args as given, while doMethodInvoke first passes the array
 * through the inherited coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$310 extends GeneratedMetaMethod {
    public dgm$310(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not an object array, such as an int[], fails this cast.
        Object[] delegate = ((Object[])object);
        // args needs at least one element, and that element must be a Closure or null, or indexing
        // or the cast throws.
        return DefaultGroovyMethods.groupBy(delegate, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        Object[] delegate = ((Object[])object);
        return DefaultGroovyMethods.groupBy(delegate, (Closure)argsArray[0]);
    }
}
