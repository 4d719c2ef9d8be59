/*
 * Dispatches reverse on an Object array receiver. The method takes no arguments, so only the
 * receiver reaches DefaultGroovyMethods.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$527 extends GeneratedMetaMethod {
    public dgm$527(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.reverse((Object[]) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is not used, because reverse reads only the receiver. The call still
        // runs before the reversal.
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.reverse((Object[]) object);
    }
}
