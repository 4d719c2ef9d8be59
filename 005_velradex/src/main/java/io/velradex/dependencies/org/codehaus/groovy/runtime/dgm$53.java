/*
 * Exposes asType for a Collection receiver. The receiver cast selects the Collection overload of
 * DefaultGroovyMethods.asType at compile time.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$53 extends GeneratedMetaMethod {
    public dgm$53(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.asType((java.util.Collection) object, (Class) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before element zero is cast to Class. A value that is not a Class throws
        // ClassCastException.
        return DefaultGroovyMethods.asType((java.util.Collection) object, (Class) coerceArgumentsToClasses(argumentArray)[0]);
    }
}
