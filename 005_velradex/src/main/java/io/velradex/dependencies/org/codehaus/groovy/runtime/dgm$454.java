/*
 * Exposes or for two BitSets as a meta method, casting the receiver and the argument and returning
 * whatever the static helper builds from them.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.BitSet;

public class dgm$454 extends GeneratedMetaMethod {

    public dgm$454(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.or((BitSet) object, (BitSet) args[0]);
    }

    /**
     * The coerced array replaces the original before the argument is read, so the BitSet cast sees
     * the converted value.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.or((BitSet) object, (BitSet) argumentArray[0]);
    }
}
