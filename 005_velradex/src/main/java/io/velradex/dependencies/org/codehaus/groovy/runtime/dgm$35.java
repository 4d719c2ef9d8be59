/*
 * Exposes DefaultGroovyMethods.asImmutable for a Collection receiver as a meta method with no
 * arguments. Both invoke and doMethodInvoke forward the cast receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$35 extends GeneratedMetaMethod {
    // types: Collection 
    public dgm$35(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Collection cast selects this overload, and a Map receiver fails it because Map is
        // not a Collection.
        return DefaultGroovyMethods.asImmutable((Collection) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.asImmutable((Collection) object);
    }
}
