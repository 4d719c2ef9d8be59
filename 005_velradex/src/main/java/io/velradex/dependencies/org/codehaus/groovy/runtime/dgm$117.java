/*
 * Adapts DefaultGroovyMethods.count for a short array receiver to the meta method interface,
 * forwarding args[0] uncast as the value to count.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$117 extends GeneratedMetaMethod {
    public dgm$117(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.count((short[]) object, args[0]);
    }

    /**
     * Coerces the arguments first and keeps the returned array, so the value counted is the
     * converted form of args[0].
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.count((short[]) object, args[0]);
    }
}
