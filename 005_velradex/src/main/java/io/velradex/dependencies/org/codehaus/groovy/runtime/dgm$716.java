/*
 * Exposes the Groovy toUnique extension for an Iterable receiver and a Comparator as a
 * meta-method; the first call argument is cast to Comparator and passed with the receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$716 extends GeneratedMetaMethod {

    public dgm$716(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * This path skips coercion, so args[0] must already be a Comparator, and an empty args array
     * throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.toUnique((Iterable) object, (Comparator) args[0]);
    }
    /**
     * Coercion runs before argumentArray[0] is read, so that argument has been converted toward
     * the declared parameter type before the Comparator cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toUnique((Iterable) object, (Comparator) argumentArray[0]);
    }

}
