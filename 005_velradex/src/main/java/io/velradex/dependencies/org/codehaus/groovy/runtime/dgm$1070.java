/*
 * Exposes StringGroovyMethods.expandLine for a CharSequence receiver, with an int argument taken
 * from the first slot by DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1070 extends GeneratedMetaMethod {

    public dgm$1070(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.expandLine((CharSequence)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Coercion happens first so that intUnbox reads the returned array. An array with no
        // element at index 0 throws ArrayIndexOutOfBoundsException before expandLine runs.
        return StringGroovyMethods.expandLine((CharSequence)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
