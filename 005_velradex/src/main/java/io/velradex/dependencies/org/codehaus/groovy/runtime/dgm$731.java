/*
 * Exposes unique for a Collection receiver, with no arguments. The receiver cast selects the
 * Collection overload rather than the Iterator one in dgm$737.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$731 extends GeneratedMetaMethod {
    public dgm$731(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a Collection, such as an Iterator, throws ClassCastException.
        // args is not read.
        return DefaultGroovyMethods.unique((Collection) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced result is unused because only the receiver reaches unique.
        coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.unique(
                        (Collection) object);
    }
}
