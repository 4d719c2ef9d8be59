/*
 * Adapts DefaultGroovyMethods.collectEntries for a Map receiver and a Closure argument into a meta
 * method. The constructor only forwards its values to GeneratedMetaMethod.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$78 extends GeneratedMetaMethod {

    public dgm$78(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Direct path: the receiver must be a Map and arguments[0] a Closure.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.collectEntries((Map) object, (Closure) arguments[0]);
    }

    /**
     * The Closure is taken from the coerced array, not from argumentArray.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.collectEntries((Map) object, (Closure) coerceArgumentsToClasses(argumentArray)[0]);
    }

}
