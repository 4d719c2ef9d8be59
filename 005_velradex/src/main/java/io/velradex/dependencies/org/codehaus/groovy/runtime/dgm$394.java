/*
 * Exposes DefaultGroovyMethods.max for an Iterator receiver, with no further arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$394 extends GeneratedMetaMethod {

    public dgm$394(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * The Iterator cast picks this overload; max reads the values from the receiver passed here.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterator)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // Coercion happens first for consistency with the interface, although max takes only the
        // receiver.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterator)object);
    }

}
