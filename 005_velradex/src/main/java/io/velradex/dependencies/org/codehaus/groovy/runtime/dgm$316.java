/*
 * Binds groupBy for a Map receiver and one Closure, which Groovy applies to each entry to pick the
 * group key.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$316 extends GeneratedMetaMethod {
    public dgm$316(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a Map and args must hold at least one element, the first a Closure
        // or null, or indexing or the casts throw.
        return DefaultGroovyMethods.groupBy(((Map)object), (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupBy(((Map)object), (Closure)argsArray[0]);
    }
}
