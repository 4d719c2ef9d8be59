/*
 * Routes a call on a BitSet receiver with one BitSet argument to DefaultGroovyMethods.and and
 * returns its result without any boxing step.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.BitSet;

public class dgm$11 extends GeneratedMetaMethod {
    public dgm$11(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Both the receiver and the first argument are cast to BitSet, so a non-BitSet in either
        // position throws ClassCastException.
        return DefaultGroovyMethods.and((BitSet) object, (BitSet) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.and((BitSet) object, (BitSet) arguments[0]);
    }
}
