/*
 * Binds groupBy for an Iterable receiver and one Closure, whose result for each element serves as
 * that element's group key in Groovy's groupBy.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$313 extends GeneratedMetaMethod {
    public dgm$313(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that does not implement Iterable, or a first argument that is not a Closure,
        // raises ClassCastException.
        return DefaultGroovyMethods.groupBy(((Iterable)object), (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.groupBy(((Iterable)object), (Closure)argsArray[0]);
    }
}
