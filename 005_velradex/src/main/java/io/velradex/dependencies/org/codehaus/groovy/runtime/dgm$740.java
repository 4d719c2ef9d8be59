/*
 * Adapts the no-argument DefaultGroovyMethods.unique for a List receiver into a meta method. Only
 * the receiver reaches the static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$740 extends GeneratedMetaMethod {
    public dgm$740(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * The args array is ignored entirely; only the List receiver is cast and passed.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((List) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced array is not used because the target takes only the receiver.
        coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.unique(
                        (List) object);
    }
}
