/*
 * Binds groupBy for a Map receiver with an Object[] of closures; the closures travel packed as the
 * first element of the argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$315 extends GeneratedMetaMethod {
    public dgm$315(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must itself be an Object[] or null; a List here fails the cast.
        return DefaultGroovyMethods.groupBy(((Map)object), (Object[])((Object[])args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupBy(((Map)object), (Object[])((Object[])argsArray[0]));
    }
}
