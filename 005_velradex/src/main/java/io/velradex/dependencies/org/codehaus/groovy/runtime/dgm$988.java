/*
 * Forwards newReader with a Map and a String argument on a URL receiver to
 * ResourceGroovyMethods.newReader(URL, Map, String). Each entry point rethrows failures unchanged
 * through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;
import java.util.Map;

public class dgm$988 extends GeneratedMetaMethod {

    public dgm$988(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Expects args of length at least two, with args[0] a Map and args[1] a String. A one-element
     * array fails with ArrayIndexOutOfBoundsException, which is rethrown as is.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newReader((URL)object, (Map)args[0], (String)args[1]);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Both arguments are read from the array returned by coerceArgumentsToClasses, in order Map
     * then String.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newReader((URL)object, (Map)argumentArray[0], (String)argumentArray[1]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
