/*
 * Exposes getAt on a boolean[] receiver with an IntRange argument, passed to
 * DefaultGroovyMethods.getAt; for {true, false, true} and 0..1 the result is [true, false].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$280 extends GeneratedMetaMethod {
    public dgm$280(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to boolean[] and args[0] to IntRange unchecked; a mismatch throws
     * ClassCastException and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((boolean[]) object, (IntRange) args[0]);
    }

    /**
     * Coerces the arguments to the declared parameter classes first, then delegates as invoke
     * does.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((boolean[]) object, (IntRange) argumentArray[0]);
    }
}
