/*
 * Exposes toSorted for an Object array sorted by a Closure, as a meta-method. The receiver is cast
 * to Object[], the first argument is cast to Closure, and both go to
 * DefaultGroovyMethods.toSorted.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$682 extends GeneratedMetaMethod {
    public dgm$682(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((java.lang.Object[]) object, (Closure) arguments[0]);}

    /**
     * The coerced array replaces argumentArray before the Closure is read from index 0. An empty
     * argument array raises ArrayIndexOutOfBoundsException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((java.lang.Object[]) object, (Closure) argumentArray[0]);
    }
}
