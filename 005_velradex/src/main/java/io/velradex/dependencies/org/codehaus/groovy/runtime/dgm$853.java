/*
 * Gives an OutputStream receiver a no-argument meta method that returns IOGroovyMethods.newWriter
 * for it. invoke delegates directly; doMethodInvoke runs coerceArgumentsToClasses first and then
 * makes the same call, since no argument is read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * A meta method that returns a writer for this OutputStream
 */
public class dgm$853 extends GeneratedMetaMethod {

    public dgm$853(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        // Fails with ClassCastException if the receiver is not an OutputStream.
        return IOGroovyMethods.newWriter((OutputStream) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return IOGroovyMethods.newWriter((OutputStream) object);
    }
}
