/*
 * Combines a Collection receiver with an Iterable argument through the static plus helper as a
 * meta method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$466 extends GeneratedMetaMethod {

    public dgm$466(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver is cast to Collection rather than Iterable, so the call binds to the helper
     * overload for a Collection receiver.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Collection<?>) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Collection<?>) object, (Iterable) argumentArray[0]);
    }
}
