/*
 * Exposes StringGroovyMethods.contains for a CharSequence receiver and a CharSequence argument,
 * and boxes its result for the Object-returning meta method API.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1054 extends GeneratedMetaMethod {

    public dgm$1054(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // DefaultTypeTransformation.box wraps the boolean result so it can be returned as an
        // Object. doMethodInvoke does the same after coercing the arguments.
        return DefaultTypeTransformation.box(StringGroovyMethods.contains((CharSequence)object, (CharSequence) args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.contains((CharSequence)object, (CharSequence) argumentArray[0]));
    }
}
