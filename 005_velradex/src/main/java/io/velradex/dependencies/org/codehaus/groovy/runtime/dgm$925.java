/*
 * Adapts ResourceGroovyMethods.asType(File, Class) to GeneratedMetaMethod and returns whatever the
 * helper produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$925 extends GeneratedMetaMethod {
    public dgm$925(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must be a Class object or null; no try block surrounds the call, so exceptions
        // propagate directly.
        return ResourceGroovyMethods.asType((File)object, (Class)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The target Class is taken from the coerced array.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return ResourceGroovyMethods.asType((File)object, (Class)arguments[0]);
    }
}
