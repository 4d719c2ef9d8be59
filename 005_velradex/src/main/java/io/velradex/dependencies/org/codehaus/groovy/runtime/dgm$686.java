/*
 * Exposes toSorted for an Iterator with a Comparator as a meta-method. The receiver is cast to
 * Iterator and argument 0 to Comparator, and DefaultGroovyMethods.toSorted produces the return
 * value.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Iterator;

public class dgm$686 extends GeneratedMetaMethod {
    public dgm$686(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((Iterator) object, (Comparator) arguments[0]);}

    /**
     * The Comparator is read from the coerced array, not the original one. A missing argument
     * raises ArrayIndexOutOfBoundsException before any element is read.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Iterator) object, (Comparator) argumentArray[0]);
    }
}
