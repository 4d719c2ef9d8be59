package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;
import java.util.Map;

public class dgm$967 extends GeneratedMetaMethod {
    public dgm$967(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The raw args are cast directly, so args[0] must already be a Map or null.
     */
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.getText((URL) object, (Map) args[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.getText((URL) object, (Map) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * T becomes RuntimeException at the call sites, so checked exceptions escape undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
