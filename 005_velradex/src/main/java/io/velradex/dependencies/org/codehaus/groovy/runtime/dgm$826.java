/*
 * Exposes IOGroovyMethods.filterLine for an InputStream receiver and a Closure as a meta method,
 * returning the result of filterLine. There is no catch here, so any unchecked exception from the
 * casts or filterLine propagates directly to the caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$826 extends GeneratedMetaMethod {
    public dgm$826(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((InputStream)object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Only the Closure at index 0 is read from the coerced array. An empty array makes this
        // indexing throw ArrayIndexOutOfBoundsException.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((InputStream)object, (Closure)arguments[0]);
    }

}
