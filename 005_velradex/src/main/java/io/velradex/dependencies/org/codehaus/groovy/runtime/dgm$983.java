/*
 * Serves newReader on a File receiver with no arguments by delegating to
 * ResourceGroovyMethods.newReader(File). Exceptions from either path leave through sneakyThrow
 * with their original type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$983 extends GeneratedMetaMethod {

    public dgm$983(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Fast path with no coercion. args is never read, so its length does not matter here.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newReader((File)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newReader((File)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast to T vanishes after erasure, letting a checked exception propagate from a
     * method that declares none.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
