/*
 * Exposes asType with a Class argument for a receiver of any type, forwarding both entry points to
 * DefaultGroovyMethods.asType and returning its result as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$52 extends GeneratedMetaMethod {
    public dgm$52(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.asType(object, (Class) arguments[0]);
    }

    /**
     * Unlike invoke, this first runs the arguments through coerceArgumentsToClasses from the
     * superclass, then casts element zero of the coerced array to Class.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.asType(object, (Class) coerceArgumentsToClasses(argumentArray)[0]);
    }
}
