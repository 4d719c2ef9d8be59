/*
 * Exposes toSet for an Iterator receiver as a meta-method. Both entry points cast the receiver to
 * Iterator and delegate to DefaultGroovyMethods.toSet, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$680 extends GeneratedMetaMethod {
    public dgm$680(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSet((Iterator) object);}

    /**
     * Filling the set advances the Iterator to its end. The receiver cannot be read again after
     * this call.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((Iterator) object);
    }
}
