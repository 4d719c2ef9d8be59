/*
 * Exposes newReader taking a Map argument on a URL receiver, forwarding to
 * ResourceGroovyMethods.newReader(URL, Map). Any Throwable is rethrown unchanged from both entry
 * points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;
import java.util.Map;

public class dgm$987 extends GeneratedMetaMethod {

    public dgm$987(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * args[0] must be a Map or null. Any other type raises ClassCastException before the reader is
     * requested, and the catch passes it on unchanged.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newReader((URL)object, (Map)args[0]);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Reads the Map from the coerced array that replaces argumentArray, so coercion happens before
     * the cast.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newReader((URL)object, (Map)argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
