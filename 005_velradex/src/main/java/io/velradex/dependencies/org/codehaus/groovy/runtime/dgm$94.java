/*
 * Wraps DefaultGroovyMethods.compareTo for two Characters, the receiver and arguments[0], and
 * returns its primitive result boxed. Nothing is caught.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$94 extends GeneratedMetaMethod {
    public dgm$94(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Both values are cast to Character, so a String on either side throws ClassCastException
        // here.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.compareTo((Character)object, (Character)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // In this path coercion runs first, and the cast applies to the returned array.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.compareTo((Character)object, (Character)argumentArray[0]));
    }
}
