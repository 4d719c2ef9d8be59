/*
 * Carries readLines with no arguments on a File receiver through to
 * ResourceGroovyMethods.readLines(File), returning its result as Object and rethrowing failures
 * via sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$994 extends GeneratedMetaMethod {

    public dgm$994(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No coercion and no argument reads here. A receiver that is not a File throws
     * ClassCastException, passed on unchanged.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.readLines((File)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.readLines((File)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Because T is erased, the cast never fails and the caught Throwable is rethrown exactly,
     * checked or not.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
