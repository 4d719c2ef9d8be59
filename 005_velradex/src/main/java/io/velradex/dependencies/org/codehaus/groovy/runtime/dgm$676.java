/*
 * Exposes toSet for a boolean array receiver as a meta-method. Both entry points cast the receiver
 * to boolean[], ignore the argument array and return the result of DefaultGroovyMethods.toSet.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$676 extends GeneratedMetaMethod {
    public dgm$676(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSet((boolean[]) object);}

    /**
     * toSet takes only the receiver, so nothing in argumentArray reaches the call. A receiver that
     * is not a boolean[] fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((boolean[]) object);
    }
}
