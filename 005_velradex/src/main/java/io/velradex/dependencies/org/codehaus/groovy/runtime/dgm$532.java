/*
 * Dispatches reverseEach on an Object array receiver with a Closure argument, forwarding both to
 * DefaultGroovyMethods and returning its result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$532 extends GeneratedMetaMethod {
    public dgm$532(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The receiver must be an Object[]; a primitive array such as int[] fails the cast.
        return DefaultGroovyMethods.reverseEach((Object[]) object, (Closure) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.reverseEach((Object[]) object, (Closure) coerceArgumentsToClasses(argumentArray)[0]);
    }
}
