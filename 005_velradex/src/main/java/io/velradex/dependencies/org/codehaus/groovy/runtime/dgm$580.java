/*
 * Forwards sprintf on any receiver with a format String and an Object[] of values. The cast on the
 * second slot selects the array overload of DefaultGroovyMethods.sprintf.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$580 extends GeneratedMetaMethod {

    public dgm$580(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // arguments[0] must be a String and arguments[1] an Object[]. A primitive array such as
        // int[] fails the Object[] cast with ClassCastException.
        return DefaultGroovyMethods.sprintf(object, (String) arguments[0], (Object[]) arguments[1]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // Coercion runs before both casts so that they see the converted values.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sprintf(object, (String) arguments[0], (Object[]) arguments[1]);
    }

}
