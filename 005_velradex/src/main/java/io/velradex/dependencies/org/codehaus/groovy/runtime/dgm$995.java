/*
 * Serves readLines on a URL receiver with no arguments by calling
 * ResourceGroovyMethods.readLines(URL). Whatever that throws leaves either entry point unchanged
 * through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$995 extends GeneratedMetaMethod {

    public dgm$995(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Casts the receiver to URL, so a File receiver fails the cast here with ClassCastException.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.readLines((URL)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.readLines((URL)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Never completes normally: it throws the caught Throwable itself, so no wrapper hides its
     * type.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
