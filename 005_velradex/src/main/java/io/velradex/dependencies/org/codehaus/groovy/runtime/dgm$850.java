/*
 * Gives a Writer receiver a no-argument meta method that returns IOGroovyMethods.newPrintWriter
 * for it. Both entry points cast the receiver to Writer and delegate; the coercing one drops the
 * result of coerceArgumentsToClasses since no argument is read.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Writer;

/**
 * A meta method that returns a printwriter for this Writer
 */
public class dgm$850 extends GeneratedMetaMethod {

    public dgm$850(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }
    
    public Object invoke(Object object, Object[] arguments) {
        // Fails with ClassCastException if the receiver is not a Writer.
        return IOGroovyMethods.newPrintWriter((Writer) object);
    }

    public final Object doMethodInvoke(Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return IOGroovyMethods.newPrintWriter((Writer) object);
    }
}
