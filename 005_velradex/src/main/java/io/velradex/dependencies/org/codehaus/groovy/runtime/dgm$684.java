/*
 * Exposes toSorted for an Iterator receiver as a meta-method. Both entry points cast the receiver
 * to Iterator and return DefaultGroovyMethods.toSorted of it, ignoring the argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$684 extends GeneratedMetaMethod {
    public dgm$684(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((Iterator) object);}

    /**
     * Sorting has to read every element, so the Iterator is exhausted once this returns. A
     * receiver that is not an Iterator fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Iterator) object);
    }
}
