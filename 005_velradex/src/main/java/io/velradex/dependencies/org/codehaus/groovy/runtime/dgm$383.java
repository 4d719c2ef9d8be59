/*
 * Binds DefaultGroovyMethods.last for a List receiver and returns the library's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$383 extends GeneratedMetaMethod {

    public dgm$383(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Casting to List selects the List overload of last instead of the Iterable one.
        return DefaultGroovyMethods.last((List)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.last((List)object);
    }

}
