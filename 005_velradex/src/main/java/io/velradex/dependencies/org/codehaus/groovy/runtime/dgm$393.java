/*
 * Exposes DefaultGroovyMethods.max for an Iterable receiver, with no further arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$393 extends GeneratedMetaMethod {

    public dgm$393(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * Casting to Iterable selects that overload; the result is whatever max returns for the
     * receiver alone.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterable)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // The arguments are coerced, but the call reads only the receiver.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterable)object);
    }

}
