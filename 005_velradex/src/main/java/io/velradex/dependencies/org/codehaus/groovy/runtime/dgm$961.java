package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$961 extends GeneratedMetaMethod {
    public dgm$961(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.getBytes((URL) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // The coerced array is not read afterwards, since this overload takes only the
            // receiver.
            coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.getBytes((URL) object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Declared to return RuntimeException so callers can write throw, though it never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
