/*
 * Dispatches collectMany with a Map receiver and a Closure at argument position 0 to
 * DefaultGroovyMethods and returns its result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$83 extends GeneratedMetaMethod {
    public dgm$83(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                // There is no try block, so any exception from the casts or the helper propagates
                // unchanged to the caller.
                return DefaultGroovyMethods.collectMany((Map)object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        // Only element 0 of the coerced array is read below.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectMany((Map)object, (Closure)arguments[0]);
    }

}
