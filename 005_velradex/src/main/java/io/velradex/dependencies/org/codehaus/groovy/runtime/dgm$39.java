/*
 * Exposes DefaultGroovyMethods.asImmutable for a SortedMap receiver as a meta-method that takes no
 * arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedMap;

public class dgm$39 extends GeneratedMetaMethod {

    public dgm$39(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * Only the receiver reaches asImmutable, so the result depends on it alone; a receiver that is
     * not a SortedMap throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.asImmutable((SortedMap)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // The argument array is coerced as in the other meta-methods, but asImmutable receives
        // only the receiver.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.asImmutable((SortedMap)object);
    }

}
