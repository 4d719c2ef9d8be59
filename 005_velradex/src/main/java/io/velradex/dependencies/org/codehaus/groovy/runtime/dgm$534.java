/*
 * Dispatches reverseEach on a Map receiver with a Closure argument. The Map cast selects the Map
 * overload of DefaultGroovyMethods.reverseEach.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$534 extends GeneratedMetaMethod {
    public dgm$534(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The cast to Map happens before the call, so a receiver that is not a Map throws
        // ClassCastException and the Closure never runs.
        return DefaultGroovyMethods.reverseEach((java.util.Map) object, (Closure) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.reverseEach((java.util.Map) object, (Closure) coerceArgumentsToClasses(argumentArray)[0]);
    }
}
