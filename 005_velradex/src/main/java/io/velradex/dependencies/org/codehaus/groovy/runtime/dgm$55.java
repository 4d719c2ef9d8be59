/*
 * Wraps DefaultGroovyMethods.bitwiseNegate for a Number receiver as a runtime meta-method. Both
 * entry points cast the receiver and delegate; the only difference is that one coerces the
 * arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$55 extends GeneratedMetaMethod {

    public dgm$55 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * Uses the receiver alone, and anything that is not a Number raises ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.bitwiseNegate((Number)object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.bitwiseNegate((Number)object);
    }

}
