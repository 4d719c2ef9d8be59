/*
 * Exposes DefaultGroovyMethods.getAt for a BitSet receiver with an IntRange of bit positions. It
 * returns whatever that call yields for the range.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$246 extends GeneratedMetaMethod {

    public dgm$246(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument must be an IntRange. Any other Range type fails the cast here rather than being
     * converted.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((java.util.BitSet) object, (IntRange) args[0]);
    }

    /**
     * Coerces the argument array first, then casts its first element to IntRange.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((java.util.BitSet) object, (IntRange) argumentArray[0]);
    }
}
