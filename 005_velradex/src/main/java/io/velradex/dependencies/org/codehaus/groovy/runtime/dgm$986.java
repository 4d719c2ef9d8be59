/*
 * Connects newReader with one String argument on a URL receiver to
 * ResourceGroovyMethods.newReader(URL, String), rethrowing failures from either entry point
 * without wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$986 extends GeneratedMetaMethod {

    public dgm$986(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Example: a URL receiver with args {"x"} calls newReader(url, "x"), while args {5} fails the
     * String cast and the ClassCastException is rethrown as is.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newReader((URL)object, (String)args[0]);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Uses the array returned by coerceArgumentsToClasses, not the one passed in, when reading the
     * String argument.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newReader((URL)object, (String)argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
