/*
 * Calls unique on a Collection receiver with a Comparator argument. Casting the single argument to
 * Comparator selects this overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Comparator;

public class dgm$734 extends GeneratedMetaMethod {
    public dgm$734(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must implement Comparator. A Closure that does not implement it throws
        // ClassCastException.
        return DefaultGroovyMethods.unique((Collection) object, (Comparator) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced array replaces argsArray before the Comparator cast.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Collection) object, (Comparator) args[0]);
    }
}
