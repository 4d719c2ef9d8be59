package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;
import java.util.Map;

public class dgm$962 extends GeneratedMetaMethod {
    public dgm$962(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.getBytes((URL) object, (Map) args[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Reassigned so that the Map cast reads the array coerceArgumentsToClasses returns
            // rather than the raw one; an empty array fails with ArrayIndexOutOfBoundsException,
            // which is rethrown as is.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.getBytes((URL) object, (Map) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
