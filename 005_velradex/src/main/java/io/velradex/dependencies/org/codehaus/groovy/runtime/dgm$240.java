/*
 * Exposes DefaultGroovyMethods.getAt for a BitSet receiver and one int index. The selected bit
 * comes back boxed as a Boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$240 extends GeneratedMetaMethod {

    public dgm$240(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * args[0] is unboxed to an int with intUnbox, so the caller must pass at least one numeric
     * argument. An empty argument array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.getAt((java.util.BitSet) object, DefaultTypeTransformation.intUnbox(args[0])));
    }

    /**
     * Makes the same call as invoke, but the arguments first go through coerceArgumentsToClasses
     * and the index is read from the coerced array.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.getAt((java.util.BitSet) object, DefaultTypeTransformation.intUnbox(argumentArray[0])));
    }
}
