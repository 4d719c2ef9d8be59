/*
 * Exposes StringGroovyMethods.count for a CharSequence receiver and a CharSequence to search for,
 * and returns the count boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1055 extends GeneratedMetaMethod {

    public dgm$1055(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // count yields a primitive, which box wraps to fit the Object return type. An argument
        // that is not a CharSequence fails the cast with ClassCastException before counting
        // starts.
        return DefaultTypeTransformation.box(StringGroovyMethods.count((CharSequence)object, (CharSequence) args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.count((CharSequence)object, (CharSequence) argumentArray[0]));
    }
}
