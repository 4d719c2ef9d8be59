/*
 * Exposes the Groovy collectEntries extension for an Iterator receiver as a meta-method; both
 * entry points ignore the arguments and pass only the receiver, cast to Iterator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$71 extends GeneratedMetaMethod {

    public dgm$71(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public  Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.collectEntries((Iterator) object);
    }
    /**
     * The delegate reads from the passed Iterator, so the same iterator cannot be read again
     * afterwards; a non-Iterator receiver, including an Iterable, fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.collectEntries((Iterator) object);
    }

}
