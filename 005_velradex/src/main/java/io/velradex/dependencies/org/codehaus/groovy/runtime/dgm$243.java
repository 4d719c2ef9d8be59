/*
 * Exposes DefaultGroovyMethods.getAt for an Iterator receiver and an int index, and returns the
 * selected element.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Iterator;

public class dgm$243 extends GeneratedMetaMethod {

    public dgm$243(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Reaching an index on an Iterator means stepping through it. The caller's iterator is
     * therefore left advanced after the call, and the elements it passed cannot be read again from
     * it.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((Iterator) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    /**
     * Coerces the arguments before unboxing argumentArray[0] to the int index.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((Iterator) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
