/*
 * Adapts the IntRange overload of StringGroovyMethods.getAt for a String receiver, narrower than
 * the CharSequence variant with the same argument type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1088 extends GeneratedMetaMethod {
    public dgm$1088(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver is cast to String, so another CharSequence such as a StringBuilder fails
        // here.
        return StringGroovyMethods.getAt((String) object, (IntRange) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Coercion applies only to the argument array; the receiver is cast as given.
        return StringGroovyMethods.getAt((String) object, (IntRange) argumentArray[0]);
    }
}
