/*
 * Exposes DefaultGroovyMethods.getAt for a List receiver and an int index, and returns the element
 * as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$244 extends GeneratedMetaMethod {

    public dgm$244(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * In Groovy list indexing a negative index counts from the end. For a list of three items, an
     * index of -1 selects the third. The int comes from intUnbox on args[0].
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((java.util.List) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    /**
     * Does the same as invoke after passing the arguments through coerceArgumentsToClasses.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((java.util.List) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
