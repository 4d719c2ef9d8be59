/*
 * Dispatches count on a char array receiver to DefaultGroovyMethods.count, passing the first
 * argument as an untyped Object and returning the helper's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$110 extends GeneratedMetaMethod {
    public dgm$110(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The receiver must be exactly a char[]; an int[] or Character[] receiver fails this cast
        // with ClassCastException.
        return DefaultGroovyMethods.count((char[]) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.count((char[]) object, arguments[0]);
    }
}
