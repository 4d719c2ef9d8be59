/*
 * Exposes the three-part collect call as a meta-method: the receiver passes through uncast, while
 * the two arguments are cast to Collection and Closure before the call is delegated to
 * DefaultGroovyMethods.collect.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$62 extends GeneratedMetaMethod {
    public dgm$62(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The Collection argument comes first and the Closure second, so swapping their order would fail
// the casts with ClassCastException.
return   DefaultGroovyMethods.collect(object,(( Collection ) args[0]),(( Closure ) args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Works from the coerced array so that the casts run on values that already match the
        // declared parameter classes.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.collect(object,(( Collection ) array[0]),(( Closure ) array[1]));
    }
}
