/*
 * Provides newWriter with no arguments on a File receiver by calling
 * ResourceGroovyMethods.newWriter(File). Both entry points share this call and rethrow failures
 * via sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$989 extends GeneratedMetaMethod {

    public dgm$989(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Skips coercion and leaves args untouched, so only the File cast and the writer call can
     * throw here.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newWriter((File)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newWriter((File)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Erasure removes the cast to T, so ex, checked or unchecked, is thrown as the same object it
     * was caught as.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
