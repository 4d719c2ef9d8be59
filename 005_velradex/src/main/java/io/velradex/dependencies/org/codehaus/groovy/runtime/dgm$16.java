/*
 * Exposes DefaultGroovyMethods.any for Map receivers. The receiver is cast to Map and the first
 * argument to Closure, and the primitive boolean the delegate returns is boxed so it can travel as
 * an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

public class dgm$16 extends GeneratedMetaMethod {
    public dgm$16(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path does no coercion, so a first argument that is not a Closure fails with
     * ClassCastException before any entry is visited.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(
                (Map) object,
                (Closure) args[0]
        ));
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces first, then delegates and boxes exactly as invoke does.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.any(
                (Map) object,
                (Closure) argumentArray[0]
        ));
    }
    
}
