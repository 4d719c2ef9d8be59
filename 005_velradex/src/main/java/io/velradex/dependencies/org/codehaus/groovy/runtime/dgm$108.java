/*
 * Wraps DefaultGroovyMethods.containsAll for an Iterable receiver and an Object array, boxing the
 * primitive result so it fits the Object return of both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$108 extends GeneratedMetaMethod {
    public dgm$108(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The whole array travels as the single element args[0], so several values must be packed
        // into one array before they reach here.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.containsAll((Iterable) object, (Object[]) args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Boxing is needed on both paths because invoke and doMethodInvoke must return an Object.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.containsAll((Iterable) object, (Object[]) argumentArray[0]));
    }
}
