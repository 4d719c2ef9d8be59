/*
 * Maps readLines with one String argument on a File receiver to
 * ResourceGroovyMethods.readLines(File, String), rethrowing any failure from either entry point as
 * the original Throwable.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$996 extends GeneratedMetaMethod {

    public dgm$996(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts args[0] to String directly. An empty args array gives ArrayIndexOutOfBoundsException
     * and a non-String value gives ClassCastException, both rethrown unchanged.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.readLines((File)object, (String)args[0]);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Reads the String from the array coerceArgumentsToClasses returns, which replaces
     * argumentArray before the cast.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.readLines((File)object, (String)argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
