/*
 * Adapts a three-part sum call (an Iterator receiver, an initial value and a Closure) to the
 * meta-method interface by casting the receiver and the second argument, then delegating to
 * DefaultGroovyMethods.sum.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$607 extends GeneratedMetaMethod {
    public dgm$607(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The first argument passes through uncast as the starting value, and the second must already
     * be a Closure or the cast throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args){
return   DefaultGroovyMethods.sum((( Iterator ) object),args[0],(( Closure ) args[1]));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces to the declared parameter classes first, so the delegated call reads array, not
        // the raw argumentArray.
        Object[] array = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sum((( Iterator ) object),array[0],(( Closure ) array[1]));
    }
}
