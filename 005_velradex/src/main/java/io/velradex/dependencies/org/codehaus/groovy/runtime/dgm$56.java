/*
 * Wraps DefaultGroovyMethods.bitwiseNegate for a java.util.BitSet receiver as a meta-method. The
 * receiver is cast and passed through, and the arguments are not read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.BitSet;

public class dgm$56 extends GeneratedMetaMethod {

    public dgm$56 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * A receiver that is not a BitSet raises ClassCastException; the same operation on a Number
     * receiver is wrapped by dgm$55 with a Number cast.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.bitwiseNegate((BitSet)object);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.bitwiseNegate((BitSet)object);
    }

}
