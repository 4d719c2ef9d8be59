/*
 * Adapts StringGroovyMethods.toSet for CharSequence receivers to the meta method interface, and
 * only the receiver reaches the target.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1165 extends GeneratedMetaMethod {
    public dgm$1165(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This is the raw entry point: it does no coercion, casts the receiver and returns the result
     * of toSet unchanged.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.toSet((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.toSet((CharSequence) object);
    }
}
