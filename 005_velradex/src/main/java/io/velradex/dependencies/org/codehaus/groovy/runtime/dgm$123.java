/*
 * Adapts count for a Map receiver with a Closure in args[0] to the meta method interface, letting
 * the runtime call it directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$123 extends GeneratedMetaMethod {
    public dgm$123(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.count((Map) object, (Closure) args[0]);
    }

    /**
     * This final entry point coerces the arguments and keeps the coerced array, then casts args[0]
     * to Closure and the receiver to Map.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.count((Map) object, (Closure) args[0]);
    }
}
