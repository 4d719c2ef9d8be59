/*
 * Binds the three-argument StringGroovyMethods.center, which takes a Number width and a
 * CharSequence padding, to a CharSequence receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1052 extends GeneratedMetaMethod {

    public dgm$1052(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.center((CharSequence)object, (Number) args[0], (CharSequence) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The casts below read the array that coerceArgumentsToClasses returned, not the one
        // passed in. Index 0 is the width and index 1 is the padding.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.center((CharSequence)object, (Number) argumentArray[0], (CharSequence) argumentArray[1]);
    }
}
