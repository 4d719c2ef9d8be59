/*
 * Adapts DefaultGroovyMethods.countBy for an Object array receiver and a Closure argument to the
 * meta method interface.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$124 extends GeneratedMetaMethod {
    public dgm$124(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // A primitive array such as int[] is not an Object[] and fails this cast, so the
        // receiver's element type must be a reference type.
        return DefaultGroovyMethods.countBy((Object[]) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.countBy((Object[]) object, (Closure) args[0]);
    }
}
