/*
 * Binds DefaultGroovyMethods.groupEntriesBy for a Map receiver and one Closure; unlike groupBy on
 * a Map, Groovy's groupEntriesBy groups the entries themselves.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$318 extends GeneratedMetaMethod {
    public dgm$318(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupEntriesBy(((Map)object), (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Coercion happens first; the Map and Closure casts then run on the receiver and the
        // coerced first argument.
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupEntriesBy(((Map)object), (Closure)argsArray[0]);
    }
}
