/*
 * Binds groupBy for an Iterable receiver with an Object[] of grouping closures; the argument
 * arrives as the first element of the argument array, so one nested array carries all closures.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$312 extends GeneratedMetaMethod {
    public dgm$312(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupBy(((Iterable)object), (Object[])((Object[])args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced array replaces argsArray before its first element is cast to Object[].
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupBy(((Iterable)object), (Object[])((Object[])argsArray[0]));
    }
}
