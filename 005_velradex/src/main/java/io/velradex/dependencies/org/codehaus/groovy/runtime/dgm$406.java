/*
 * Exposes DefaultGroovyMethods.min for an Iterator receiver as a meta method with no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$406 extends GeneratedMetaMethod {
    public dgm$406(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    public Object invoke(Object object, Object[] arguments) {
        // The receiver is cast to java.util.Iterator and handed over directly; whatever arguments
        // array is passed is never read.
        return DefaultGroovyMethods.min((java.util.Iterator) object);
    }
    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.min((java.util.Iterator) object);
    }
}
