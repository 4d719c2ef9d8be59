/*
 * Exposes the Groovy toUnique extension for an Iterator receiver with no extra argument as a
 * meta-method; both entry points pass only the receiver, cast to Iterator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$717 extends GeneratedMetaMethod {

    public dgm$717(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterator) object);
    }
    /**
     * The delegate reads from the passed Iterator, so that iterator cannot be read again
     * afterwards; a receiver that is an Iterable rather than an Iterator fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterator) object);
    }

}
