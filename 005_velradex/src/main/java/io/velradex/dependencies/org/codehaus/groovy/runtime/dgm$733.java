/*
 * Calls unique on a Collection receiver with a Closure argument. The Closure cast selects this
 * overload rather than the Comparator one in dgm$734.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$733 extends GeneratedMetaMethod {
    public dgm$733(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must be a Closure. A Comparator here throws ClassCastException.
        return DefaultGroovyMethods.unique((Collection) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Coercion runs before the cast, and the converted array is the one that is read.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Collection) object, (Closure) args[0]);
    }
}
