/*
 * Turns a newOutputStream call on a File receiver into a call to
 * ResourceGroovyMethods.newOutputStream with no extra arguments. Both entry points sit in a
 * catch-all that rethrows through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$980 extends GeneratedMetaMethod {

    public dgm$980(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Ignores args entirely: the only input is the File receiver, and whatever the call throws
     * leaves this method without wrapping.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newOutputStream((File)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newOutputStream((File)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Relies on generic erasure: (T) is not checked at run time, so the original exception object
     * propagates, checked or not.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
