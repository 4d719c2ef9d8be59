/*
 * Adapts DefaultGroovyMethods.unique for a List receiver and a Comparator argument into a meta
 * method. Both paths reach the same two-argument call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.List;

public class dgm$743 extends GeneratedMetaMethod {
    public dgm$743(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * args[0] is cast straight to Comparator; any other type throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((List) object, (Comparator) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced copy supplies the Comparator passed on below.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (List) object, (Comparator) args[0]);
    }
}
