/*
 * Binds groupBy for a Map receiver with a List of closures, one per grouping level.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;
import java.util.Map;

public class dgm$317 extends GeneratedMetaMethod {
    public dgm$317(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.groupBy(((Map)object), (List)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The argument array is coerced before argsArray[0] is read, so the List cast applies to
        // the coerced value.
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupBy(((Map)object), (List)argsArray[0]);
    }
}
