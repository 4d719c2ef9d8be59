/*
 * Adapts DefaultGroovyMethods.count for a boolean array receiver, forwarding args[0] unchanged as
 * the value to count.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$118 extends GeneratedMetaMethod {
    public dgm$118(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a boolean array, so a Boolean array or a list fails this cast with
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.count((boolean[]) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.count((boolean[]) object, args[0]);
    }
}
