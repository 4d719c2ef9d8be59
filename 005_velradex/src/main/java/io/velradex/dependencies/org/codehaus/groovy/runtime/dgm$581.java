/*
 * Forwards sprintf with a format String and a single Object value. Unlike dgm$580, it passes
 * arguments[1] without a cast, which selects the single-Object overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$581 extends GeneratedMetaMethod {

    public dgm$581(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // arguments[1] may hold any value, including null or an array, because it is not cast.
        // arguments[0] must be a String.
        return DefaultGroovyMethods.sprintf(object, (String) arguments[0], arguments[1]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // The coerced array replaces the argument array before the String cast on index 0.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sprintf(object, (String) arguments[0], arguments[1]);
    }

}
