/*
 * Binds DefaultGroovyMethods.join for an Iterator receiver and one String argument, returning the
 * library's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$380 extends GeneratedMetaMethod {

    public dgm$380(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // args must hold at least one element, and that element must be a String or null, or
        // indexing or the cast throws.
        return DefaultGroovyMethods.join((Iterator)object, ((String) args[0]));
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.join((Iterator)object, ((String) args[0]));
    }

}
