/*
 * Exposes DefaultGroovyMethods.asImmutable for a SortedSet receiver as a meta-method that takes no
 * arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$40 extends GeneratedMetaMethod {

    public dgm$40(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * Only the receiver is passed; its SortedSet cast picks this overload over the SortedMap one.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.asImmutable((SortedSet)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // The arguments are coerced, but asImmutable takes only the receiver.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.asImmutable((SortedSet)object);
    }

}
