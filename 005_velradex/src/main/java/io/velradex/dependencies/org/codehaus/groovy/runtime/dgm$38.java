/*
 * Binds DefaultGroovyMethods.asImmutable for a Set receiver, returning the library's result
 * directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$38 extends GeneratedMetaMethod {

    public dgm$38(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The Set cast selects the Set overload of asImmutable rather than another collection
        // overload.
        return DefaultGroovyMethods.asImmutable((Set)object);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.asImmutable((Set)object);
    }

}
