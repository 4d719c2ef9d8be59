/*
 * Dispatches split with a Closure on a Set receiver. The Set cast chooses the Set overload of
 * DefaultGroovyMethods.split, and doMethodInvoke coerces the arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$578 extends GeneratedMetaMethod {

    public dgm$578(final String name, final CachedClass declaringClass, final Class returnType, final 
Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // A receiver that is not a Set, such as a List, throws ClassCastException. arguments[0]
        // must hold a Closure.
        return DefaultGroovyMethods.split((Set) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // The converted array replaces the argument array so that the Closure cast works on the
        // coerced value.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.split((Set) object, (Closure) arguments[0]);
    }

}
