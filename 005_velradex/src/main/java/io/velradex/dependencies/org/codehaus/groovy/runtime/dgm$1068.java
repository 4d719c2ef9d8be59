/*
 * Exposes the no-argument StringGroovyMethods.expand for a CharSequence receiver and returns the
 * delegate's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1068 extends GeneratedMetaMethod {

    public dgm$1068(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.expand((CharSequence)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is dropped because this expand reads no arguments, so only the
        // receiver cast can fail.
        coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.expand((CharSequence)object);
    }
}
