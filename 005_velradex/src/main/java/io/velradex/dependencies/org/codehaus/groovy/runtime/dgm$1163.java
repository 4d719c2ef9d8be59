/*
 * Wraps StringGroovyMethods.toList as a meta method on CharSequence receivers, so the runtime can
 * call it in place of a reflective call, and passes no argument values to the target.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1163 extends GeneratedMetaMethod {
    public dgm$1163(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Skips coercion and casts the receiver directly, so a receiver of the wrong type raises
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.toList((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.toList((CharSequence) object);
    }
}
