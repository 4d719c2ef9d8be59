/*
 * Exposes DefaultGroovyMethods.getAt for any Iterable receiver and an int index. The selected
 * element is returned as a plain Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$241 extends GeneratedMetaMethod {

    public dgm$241(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver is cast to Iterable and the first argument is unboxed to int. No boxing is
     * applied afterwards because getAt already returns an object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Iterable) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    /**
     * Coerces the argument array before unboxing its first element, and otherwise matches invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Iterable) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
