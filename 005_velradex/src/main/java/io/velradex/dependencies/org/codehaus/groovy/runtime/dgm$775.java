/*
 * Adapts DateGroovyMethods.copyWith for a java.util.Date receiver and a Map argument into a meta
 * method. The two paths differ only in coercion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;
import java.util.Map;

public class dgm$775 extends GeneratedMetaMethod {

    public dgm$775(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Uses the raw arguments; a non-Map first argument throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.copyWith((Date) object, (Map) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the argument array, then passes its first element on as the Map.
        return DateGroovyMethods.copyWith((Date) object, (Map) coerceArgumentsToClasses(argumentArray)[0]);
    }

}
