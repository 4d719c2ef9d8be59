/*
 * Delegates newReader with a single String argument on a File receiver to
 * ResourceGroovyMethods.newReader(File, String). Both entry points funnel any Throwable through
 * sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$985 extends GeneratedMetaMethod {

    public dgm$985(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Takes args[0] as the String parameter without coercion. An empty args array fails with
     * ArrayIndexOutOfBoundsException, which the catch rethrows unchanged.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newReader((File)object, (String)args[0]);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Coerces first and keeps the returned array, so element 0 is cast only after
     * coerceArgumentsToClasses has processed it.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newReader((File)object, (String)argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
