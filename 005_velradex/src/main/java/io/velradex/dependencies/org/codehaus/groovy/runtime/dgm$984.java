/*
 * Handles newReader on a URL receiver with no arguments, delegating to
 * ResourceGroovyMethods.newReader(URL) and rethrowing anything thrown, unchanged, via sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$984 extends GeneratedMetaMethod {

    public dgm$984(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver is cast to URL, so passing a File or String receiver here ends in
     * ClassCastException rather than a conversion.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newReader((URL)object);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newReader((URL)object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Never returns normally: it throws ex itself, and the RuntimeException return type just lets
     * each catch block be written as a throw.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
