/*
 * Binds newPrintWriter with no arguments to a File receiver, forwarding to ResourceGroovyMethods.
 * Any Throwable escapes either entry point unwrapped through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$981 extends GeneratedMetaMethod {

    public dgm$981(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Direct path that skips argument coercion. The receiver must be a File or the cast throws
     * ClassCastException, which is rethrown untouched.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newPrintWriter((File)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newPrintWriter((File)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Declared to return RuntimeException so callers can write throw sneakyThrow(e) and satisfy
     * the compiler, yet the body always throws ex itself.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
