package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$965 extends GeneratedMetaMethod {
    public dgm$965(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            // invoke skips coercion, so args[0] must already be a String or null, or the cast
            // throws ClassCastException.
            return ResourceGroovyMethods.getText((File) object, (String) args[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Reassigned so that the String cast reads the coerced array.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.getText((File) object, (String) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
