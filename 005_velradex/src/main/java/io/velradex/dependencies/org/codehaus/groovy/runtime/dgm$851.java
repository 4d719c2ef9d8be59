/*
 * Maps a no-argument meta method on an InputStream receiver to
 * IOGroovyMethods.newReader(InputStream). invoke delegates directly; doMethodInvoke calls
 * coerceArgumentsToClasses first but reads no argument afterwards, so both make the same call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * A meta method that returns a reader for this inputstream
 */
public class dgm$851 extends GeneratedMetaMethod {

    public dgm$851(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        // Fails with ClassCastException if the receiver is not an InputStream.
        return IOGroovyMethods.newReader((InputStream) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return IOGroovyMethods.newReader((InputStream) object);
    }
}
